package unnamed;

/**
 * JSON wrapping under another name; l is FileCleaner.toJsonValue.
 */
public final class bp0 {
    private bp0() {
    }

    public static Object l(Object value) {
        return FileCleaner.toJsonValue(value);
    }
}
