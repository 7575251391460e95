package unnamed;

/**
 * Check made before a value is cast to a function type (Kotlin TypeIntrinsics).
 */
public final class ArityChecks {
    private ArityChecks() {
    }

    /** Returns function; throws ClassCastException when it is a function of another arity. */
    public static Object checkArity(int arity, Object function) {
        return kotlin.jvm.internal.TypeIntrinsics.beforeCheckcastToFunctionOfArity(function, arity);
    }
}
