package unnamed;

/** Kotlin text helpers under another name; each calls the TextUtils2 function of the same meaning. */
public final class StringHelpers {

    public static boolean isBlank(CharSequence text) {
        return TextUtils2.isBlank(text);
    }

    public static CharSequence trim(CharSequence text) {
        return TextUtils2.trim(text);
    }

    /** The text cut to at most n characters. */
    public static String truncate(int n, String text) {
        return TextUtils2.take(n, text);
    }

    /** The text cut to at most n characters, for showing a short preview. */
    public static String safePreview(int n, String text) {
        return TextUtils2.take(n, text);
    }
}
