package unnamed;

/** Kotlin text helpers under another name; each calls the KotlinTextUtils function of the same meaning. */
public final class StringHelpers {

    public static boolean isBlank(CharSequence text) {
        return KotlinTextUtils.isBlank(text);
    }

    public static CharSequence trim(CharSequence text) {
        return KotlinTextUtils.trim(text);
    }

    /** The text cut to at most n characters. */
    public static String truncate(int n, String text) {
        return KotlinTextUtils.take(n, text);
    }

    /** The text cut to at most n characters, for showing a short preview. */
    public static String safePreview(int n, String text) {
        return KotlinTextUtils.take(n, text);
    }
}
