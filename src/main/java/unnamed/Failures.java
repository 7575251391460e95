package unnamed;

/**
 * Throws for a failed state check (Kotlin error).
 */
public final class Failures {
    private Failures() {
    }

    /** Throws IllegalStateException with the message. */
    public static void raise(String message) {
        kotlin.jvm.internal.Intrinsics.throwIllegalState(message);
    }
}
