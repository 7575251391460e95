package unnamed;

/**
 * Helpers for the debug strings of coroutine objects.
 */
public final class DebugStrings {
    private DebugStrings() {
    }

    /** The identity hash code of value in hex, as in "Task[Worker@1b6d3586, ...]". */
    public static String hexAddress(Object value) {
        return Integer.toHexString(System.identityHashCode(value));
    }
}
