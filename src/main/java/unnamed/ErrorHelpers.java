package unnamed;

/**
 * Throws for a failed requirement (Kotlin require).
 */
public final class ErrorHelpers {
    private ErrorHelpers() {
    }

    /** Throws IllegalArgumentException with the message. */
    public static void throwIllegalArgumentMessage(String message) {
        kotlin.jvm.internal.Intrinsics.throwIllegalArgument(message);
    }

    /** Throws IllegalArgumentException with no message. */
    public static void throwIllegalArgument() {
        kotlin.jvm.internal.Intrinsics.throwIllegalArgument();
    }
}
