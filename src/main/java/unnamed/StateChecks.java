package unnamed;

/** Kotlin check/error failure: throws IllegalStateException with the message. */
public final class StateChecks {

    public static void fail(String message) {
        CallChecks.fail(message);
    }
}
