package unnamed;

import java.util.List;

/** Kotlin text helpers under another name; each calls the KotlinTextUtils function of the same meaning. */
public final class TextUtil {

    public static boolean isBlank(CharSequence text) {
        return KotlinTextUtils.isBlank(text);
    }

    public static boolean contains(CharSequence text, char c) {
        return KotlinTextUtils.containsChar(text, c);
    }

    /** Splits on any of the delimiters with Kotlin's defaults; the int is the default-argument mask. */
    public static List<String> split(CharSequence text, char[] delimiters, int defaultsMask) {
        return KotlinTextUtils.split(text, delimiters, defaultsMask);
    }
}
