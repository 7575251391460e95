package unnamed;

/**
 * Kotlin intrinsics: null-safe equality, the throw for a lateinit property read before it was
 * set, the conversion of a completed coroutine state into a Result, and an array null check.
 */
public class Equality {
    protected Equality() {
    }

    /** True when both are null or first.equals(second). */
    public static boolean areEqual(Object first, Object second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }

    /** Same as areEqual. */
    public static boolean equal(Object first, Object second) {
        return areEqual(first, second);
    }

    /** Same as areEqual. */
    public static boolean isEqual(Object first, Object second) {
        return areEqual(first, second);
    }

    /** Same as areEqual. */
    public static boolean areSame(Object first, Object second) {
        return areEqual(first, second);
    }

    /** Throws UninitializedPropertyAccessException for the lateinit property with this name. */
    public static void throwUninitialized(String propertyName) {
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    /** Same as throwUninitialized. */
    public static void throwNotInitialized(String propertyName) {
        throwUninitialized(propertyName);
    }

    /** Same as throwUninitialized. */
    public static void requireInitialized(String propertyName) {
        throwUninitialized(propertyName);
    }

    /** Same as throwUninitialized. */
    public static void fail(String propertyName) {
        throwUninitialized(propertyName);
    }

    /**
     * A state that completed exceptionally becomes a failed Result holding its cause; any other
     * state is the value itself.
     */
    public static Object recoverResult(Object state) {
        return state instanceof ExceptionalCompletion ? new FailedResult(((ExceptionalCompletion) state).cause) : state;
    }

    /** Same as recoverResult. */
    public static Object unwrapResult(Object state) {
        return recoverResult(state);
    }

    /** Throws NullPointerException naming the first null among the first count elements. */
    public static Object[] checkElementsNotNull(int count, Object[] elements) {
        for (int i = 0; i < count; i++) {
            if (elements[i] == null) {
                throw new NullPointerException("at index " + i);
            }
        }
        return elements;
    }
}
