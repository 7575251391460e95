package unnamed;

/** Data-class and enum helpers under another name; each calls StringFormat or HashCodes. */
public final class Outlines {

    /** (hash + value.hashCode()) * multiplier. */
    public static int hashStep(int hash, int multiplier, Object value) {
        return HashCodes.combine(hash, multiplier, value);
    }

    /** Appends value and end, and returns the whole text. */
    public static String finishString(StringBuilder builder, Object value, String end) {
        return StringFormat.appendTail(builder, value, end);
    }

    /** The ordinal of an enum value kept as ordinal + 1. */
    public static int ordinal(int boxedOrdinal) {
        return StringFormat.ordinal(boxedOrdinal);
    }
}
