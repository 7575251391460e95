package unnamed;

/**
 * Parses decimal numbers, giving null instead of throwing (Kotlin toLongOrNull / toIntOrNull).
 */
public final class LongParser {
    private LongParser() {
    }

    /** The value, or null when text is not a decimal long. */
    public static Long toLongOrNull(String text) {
        return kotlin.text.StringsKt.toLongOrNull(text);
    }

    /** The value, or null when text is not a decimal int. */
    public static Integer toIntOrNull(String text) {
        return kotlin.text.StringsKt.toIntOrNull(text);
    }
}
