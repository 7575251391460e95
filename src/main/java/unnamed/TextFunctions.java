package unnamed;

import java.util.List;

import kotlin.text.StringsKt;

/** Kotlin text helpers (StringsKt) under other names; each calls KotlinTextUtils or StringsKt. */
public final class TextFunctions {

    /** isBlank. */
    public static boolean E(CharSequence text) {
        return KotlinTextUtils.isBlank(text);
    }

    /** trim. */
    public static CharSequence P(CharSequence text) {
        return KotlinTextUtils.trim(text);
    }

    /** take: at most n characters. */
    public static String O(int n, String text) {
        return KotlinTextUtils.take(n, text);
    }

    /** split on any of the delimiters into at most limit parts. */
    public static List<String> J(CharSequence text, char[] delimiters, int limit) {
        return StringsKt.split(text, delimiters, false, limit);
    }

    /** removeSuffix. */
    public static String H(String text, String suffix) {
        return KotlinTextUtils.removeSuffix(text, suffix);
    }

    /** contains(other, ignoreCase). */
    public static boolean y(CharSequence text, CharSequence other, boolean ignoreCase) {
        return KotlinTextUtils.contains(text, other, ignoreCase);
    }

    /** contains(char). */
    public static boolean z(CharSequence text, char c) {
        return KotlinTextUtils.containsChar(text, c);
    }

    /** substringAfterLast(delimiter, missing). */
    public static String M(String text, char delimiter, String missing) {
        return KotlinTextUtils.substringAfterLast(text, delimiter, missing);
    }

    /** substringBeforeLast(delimiter), the whole text when the delimiter is absent. */
    public static String N(String text, char delimiter) {
        return StringsKt.substringBeforeLast(text, delimiter, text);
    }
}
