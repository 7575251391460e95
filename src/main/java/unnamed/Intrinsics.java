package unnamed;

/**
 * Name some callers use for Equality; also the throw for a lateinit property read before it was
 * set, under its Kotlin name.
 */
public final class Intrinsics extends Equality {
    private Intrinsics() {
    }

    /** Throws UninitializedPropertyAccessException for the property with this name. */
    public static void throwUninitializedPropertyAccessException(String propertyName) {
        throwUninitialized(propertyName);
    }
}
