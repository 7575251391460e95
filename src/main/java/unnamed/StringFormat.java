package unnamed;

/**
 * Small string and hash steps that the compiler shared between data classes and messages:
 * concatenations of fixed text with values, the hashCode step of a data class, and the ordinal
 * of an enum kept as an int (ordinal + 1, with 0 for null).
 */
public final class StringFormat {

    /** Data-class hash step: (hash + value.hashCode()) * multiplier. */
    public static int combine(int hash, int multiplier, Object value) {
        return HashCodes.combine(hash, multiplier, value);
    }

    /** Same as combine. */
    public static int mixHash(int hash, int multiplier, Object value) {
        return HashCodes.combine(hash, multiplier, value);
    }

    /** Same as combine. */
    public static int hashCombine(int hash, int multiplier, Object value) {
        return HashCodes.combine(hash, multiplier, value);
    }

    /** The ordinal of an enum value kept as ordinal + 1. */
    public static int ordinal(int boxedOrdinal) {
        return boxedOrdinal - 1;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String format(String first, String second, String third) {
        return first + second + third;
    }

    /** prefix + value + suffix. */
    public static String format(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /** prefix + first + middle + second. */
    public static String format(int first, int second, String prefix, String middle) {
        return prefix + first + middle + second;
    }

    /** prefix + value. */
    public static String prefixedInt(int value, String prefix) {
        return prefix + value;
    }

    /** prefix + value. */
    public static String joinNumber(int value, String prefix) {
        return prefix + value;
    }

    /** prefix + first + middle + second. */
    public static String prefixedPair(int first, int second, String prefix, String middle) {
        return format(first, second, prefix, middle);
    }

    /** Appends the four parts in order. */
    public static void appendAll(StringBuilder builder, Object a, Object b, Object c, Object d) {
        builder.append(a).append(b).append(c).append(d);
    }

    /** Same as appendAll. */
    public static void appendFields(StringBuilder builder, Object a, Object b, Object c, Object d) {
        appendAll(builder, a, b, c, d);
    }

    /** Appends the two parts and returns the whole text. */
    public static String appendTail(StringBuilder builder, Object value, String end) {
        return builder.append(value).append(end).toString();
    }

    /** Same as appendTail. */
    public static String appendAndBuild(StringBuilder builder, Object value, String end) {
        return appendTail(builder, value, end);
    }

    /** Same as appendTail. */
    public static String appendAndFinish(StringBuilder builder, Object value, String end) {
        return appendTail(builder, value, end);
    }

    /** Removes the cancel hook that the awaited call registered. */
    public static void release(CancellationHandle handle) {
        handle.dispose();
    }
}
