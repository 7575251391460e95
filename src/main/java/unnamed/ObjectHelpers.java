package unnamed;

/** Data-class helpers under another name: equality (Equality), the hash step and the toString appends. */
public final class ObjectHelpers extends Equality {

    private ObjectHelpers() {
    }

    /** (hash + value.hashCode()) * multiplier. */
    public static int hashStep(int hash, int multiplier, Object value) {
        return HashCodes.combine(hash, multiplier, value);
    }

    /** Appends the four parts in order. */
    public static void appendAll(StringBuilder builder, Object a, Object b, Object c, Object d) {
        StringFormat.appendAll(builder, a, b, c, d);
    }
}
