package unnamed;

/** String concatenation steps under another name. */
public final class TextJoin {

    public static String concat(String first, String second, String third) {
        return StringFormat.format(first, second, third);
    }

    /** prefix + value. */
    public static String prefixed(int value, String prefix) {
        return StringFormat.prefixedInt(value, prefix);
    }

    /** Appends value and end, and returns the whole text. */
    public static String append(StringBuilder builder, Object value, String end) {
        return StringFormat.appendTail(builder, value, end);
    }
}
