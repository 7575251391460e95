package unnamed;

/**
 * Folds one field into a data-class hash; the same step as DataClassSupport.hashWith.
 */
public final class HashCodes {
    private HashCodes() {
    }

    /** (hash + value.hashCode()) * multiplier. */
    public static int combine(int hash, int multiplier, Object value) {
        return DataClassSupport.hashWith(hash, multiplier, value);
    }
}
