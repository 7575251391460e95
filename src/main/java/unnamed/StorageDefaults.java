package unnamed;

/**
 * Defaults of file storage: mode is the file mode new files get, private to the app (0).
 */
public final class StorageDefaults {
    public static int mode = 0;
}
