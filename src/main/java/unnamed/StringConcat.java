package unnamed;

/** Three-part string concatenation under another name. */
public final class StringConcat {

    public static String concat(String first, String second, String third) {
        return StringFormat.format(first, second, third);
    }
}
