package unnamed;

/**
 * Steps shared by the data classes' hashCode and toString.
 */
public class DataClassSupport {
    protected DataClassSupport() {
    }

    /** (hash + value.hashCode()) * multiplier: one field folded into a data-class hash. */
    public static int hashWith(int hash, int multiplier, Object value) {
        return (hash + value.hashCode()) * multiplier;
    }

    /** Appends the four parts in order. */
    public static StringBuilder appendAll(StringBuilder builder, Object first, Object second, Object third, Object fourth) {
        return builder.append(first).append(second).append(third).append(fourth);
    }
}
