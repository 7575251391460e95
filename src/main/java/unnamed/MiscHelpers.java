package unnamed;

/** Closing a resource and the data-class hash step, under another name. */
public final class MiscHelpers {

    /** Closes the resource; a close failure is thrown to the caller. */
    public static void closeResource(AutoCloseable resource) throws Exception {
        resource.close();
    }

    /** (hash + value.hashCode()) * multiplier. */
    public static int hashStep(int hash, int multiplier, Object value) {
        return HashCodes.combine(hash, multiplier, value);
    }
}
