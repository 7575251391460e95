package unnamed;

/**
 * Check made before a value is cast to a function type; the same as ArityChecks.checkArity.
 */
public final class IntrinsicsHelper {
    private IntrinsicsHelper() {
    }

    /** Returns function; throws ClassCastException when it is a function of another arity. */
    public static Object probe(int arity, Object function) {
        return ArityChecks.checkArity(arity, function);
    }
}
