package unnamed;

/** Message texts built from fixed parts and values. */
public final class Messages {

    /** The protobuf parse error for a tag whose wire type is not valid. */
    public static String invalidWireType() {
        return "Protocol message tag had invalid wire type.";
    }

    /** prefix + value. */
    public static String withValue(int value, String prefix) {
        return StringFormat.prefixedInt(value, prefix);
    }

    /** prefix + value + suffix. */
    public static String withNumber(int value, String prefix, String suffix) {
        return StringFormat.format(value, prefix, suffix);
    }

    /** prefix + value + suffix. */
    public static String format(int value, String prefix, String suffix) {
        return StringFormat.format(value, prefix, suffix);
    }

    public static String concat(String first, String second, String third) {
        return StringFormat.format(first, second, third);
    }
}
