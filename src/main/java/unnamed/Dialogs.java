package unnamed;

/**
 * Throwers for failed checks: argument (Kotlin require), state (Kotlin check/error) and a missing value (!!).
 */
public final class Dialogs {
    private Dialogs() {
    }

    /** Throws IllegalArgumentException with the message. */
    public static void reject(String message) {
        kotlin.jvm.internal.Intrinsics.throwIllegalArgument(message);
    }

    /** Throws IllegalArgumentException with the message. */
    public static void throwIllegalArgumentMessage(String message) {
        kotlin.jvm.internal.Intrinsics.throwIllegalArgument(message);
    }

    /** Throws IllegalArgumentException with no message. */
    public static void throwIllegalArgument() {
        kotlin.jvm.internal.Intrinsics.throwIllegalArgument();
    }

    /** Throws IllegalStateException with the message. */
    public static void fail(String message) {
        kotlin.jvm.internal.Intrinsics.throwIllegalState(message);
    }

    /** Throws IllegalStateException with the message. */
    public static void error(String message) {
        kotlin.jvm.internal.Intrinsics.throwIllegalState(message);
    }

    /** Throws IllegalStateException with the message. */
    public static void reportError(String message) {
        kotlin.jvm.internal.Intrinsics.throwIllegalState(message);
    }

    /** Throws NullPointerException, as a !! on a null value does. */
    public static void fail() {
        kotlin.jvm.internal.Intrinsics.throwJavaNpe();
    }
}
