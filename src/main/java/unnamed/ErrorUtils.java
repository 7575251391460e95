package unnamed;

/**
 * Throwers used by iterators: a failed requirement and a missing next element.
 */
public final class ErrorUtils {
    private ErrorUtils() {
    }

    /** Throws IllegalArgumentException with the message. */
    public static void throwIllegalArgumentMessage(String message) {
        kotlin.jvm.internal.Intrinsics.throwIllegalArgument(message);
    }

    /** Throws NoSuchElementException, as next() does past the last element. */
    public static void throwNoSuchElement() {
        throw new java.util.NoSuchElementException();
    }
}
