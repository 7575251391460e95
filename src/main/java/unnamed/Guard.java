package unnamed;

/**
 * Throws for a failed requirement (Kotlin require).
 */
public final class Guard {
    private Guard() {
    }

    /** Throws IllegalArgumentException with the message. */
    public static void reject(String message) {
        kotlin.jvm.internal.Intrinsics.throwIllegalArgument(message);
    }
}
