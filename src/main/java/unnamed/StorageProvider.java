package unnamed;

/**
 * Gives the process-wide in-memory Storage.
 */
public final class StorageProvider {

    public static Storage get() {
        return Storage.SHARED;
    }
}
