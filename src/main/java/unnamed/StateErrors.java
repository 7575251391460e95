package unnamed;

/** Kotlin check/error failure under other names: throws IllegalStateException with the message. */
public final class StateErrors {

    public static void raise(String message) {
        CallChecks.fail(message);
    }

    public static void throwIllegalStateMessage(String message) {
        CallChecks.fail(message);
    }
}
