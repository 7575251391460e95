package unnamed;

/** Kotlin toIntOrNull/toLongOrNull under other names: null for text that is not a number in range. */
public final class Numbers {

    public static Integer parseIntOrNull(String text) {
        return LongParser.toIntOrNull(text);
    }

    public static Long parseLongOrNull(String text) {
        return LongParser.toLongOrNull(text);
    }

    /** Same as parseLongOrNull. */
    public static Long parseLong(String text) {
        return LongParser.toLongOrNull(text);
    }
}
