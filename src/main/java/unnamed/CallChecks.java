package unnamed;

/**
 * Throws for a failed state check (Kotlin error).
 */
public final class CallChecks {
    private CallChecks() {
    }

    /** Throws IllegalStateException with the message. */
    public static void fail(String message) {
        kotlin.jvm.internal.Intrinsics.throwIllegalState(message);
    }
}
