package unnamed;

/**
 * Throws for a failed requirement (Kotlin require).
 */
public final class ArgumentErrors {
    private ArgumentErrors() {
    }

    /** Throws IllegalArgumentException with the message. */
    public static void throwIllegalArgumentMessage(String message) {
        kotlin.jvm.internal.Intrinsics.throwIllegalArgument(message);
    }
}
