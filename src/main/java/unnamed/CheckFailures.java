package unnamed;

import java.io.IOException;

/**
 * Throwers for failed checks: every member throws. State failures (Kotlin check/error) throw
 * IllegalStateException, a failed requirement IllegalArgumentException, and malformed protobuf
 * input an IOException.
 */
public final class CheckFailures {
    private CheckFailures() {
    }

    /** Throws IllegalStateException with the message. */
    public static void error(String message) {
        kotlin.jvm.internal.Intrinsics.throwIllegalState(message);
    }

    /** Throws RuntimeException with the message and its cause. */
    public static void error(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }

    /** Throws IllegalArgumentException with the message (Kotlin require). */
    public static void failRequirement(String message) {
        kotlin.jvm.internal.Intrinsics.throwIllegalArgument(message);
    }

    /** Throws IOException for malformed protobuf input. */
    public static void throwInvalidProtocol(String message) throws IOException {
        throw new IOException(message);
    }

    /** Throws IOException for a protobuf tag whose wire type is not valid. */
    public static void throwInvalidWireType() throws IOException {
        throwInvalidProtocol(Messages.invalidWireType());
    }
}
