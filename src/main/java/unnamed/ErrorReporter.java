package unnamed;

/**
 * Throwers for failed checks: state (Kotlin check/error) and argument (Kotlin require).
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    /** Throws IllegalStateException with the message. */
    public static void illegalState(String message) {
        kotlin.jvm.internal.Intrinsics.throwIllegalState(message);
    }

    /** Throws IllegalStateException with the message. */
    public static void report(String message) {
        kotlin.jvm.internal.Intrinsics.throwIllegalState(message);
    }

    /** Throws IllegalArgumentException with the message. */
    public static void illegalArgument(String message) {
        kotlin.jvm.internal.Intrinsics.throwIllegalArgument(message);
    }
}
