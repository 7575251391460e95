package unnamed;

import android.net.Uri;

import java.util.List;

import kotlin.text.StringsKt;

/**
 * Kotlin text helpers (StringsKt) under one name; each is the stdlib function of the same
 * meaning. The other string-helper names of the app (StringUtils, StringHelpers, TextFunctions, ...) call
 * into this class.
 */
public final class KotlinTextUtils {

    /** True when the text is empty or holds only whitespace. */
    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    /** Same as isBlank; kept for the callers that name it this way. */
    public static boolean isBlankText(CharSequence text) {
        return isBlank(text);
    }

    /** Same as isBlank (the callers test for no visible content). */
    public static boolean isEmpty(CharSequence text) {
        return isBlank(text);
    }

    /** True for null or for text that is empty or whitespace only. */
    public static boolean isNullOrBlank(CharSequence text) {
        return text == null || isBlank(text);
    }

    /** True for null or for text of length 0. */
    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** The text without leading and trailing whitespace. */
    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }

    /** The first n characters, or the whole text when it is shorter; n must not be negative. */
    public static String take(int n, String text) {
        return StringsKt.take(text, n);
    }

    /** Same as take: the text cut to at most n characters. */
    public static String truncate(int n, String text) {
        return take(n, text);
    }

    /** Same as take: the text cut to at most n characters. */
    public static String limit(int n, String text) {
        return take(n, text);
    }

    /** The text without its first n characters (empty when it is shorter). */
    public static String drop(int n, String text) {
        return StringsKt.drop(text, n);
    }

    /** Same as drop. */
    public static String dropChars(int n, String text) {
        return drop(n, text);
    }

    public static boolean containsChar(CharSequence text, char c) {
        return StringsKt.contains(text, c, false);
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        return StringsKt.endsWith(text, suffix, ignoreCase);
    }

    /** The part after the last delimiter, or the whole text when the delimiter is absent. */
    public static String substringAfterLast(String text, char delimiter) {
        return StringsKt.substringAfterLast(text, delimiter, text);
    }

    /** The part after the last delimiter, or missing when the delimiter is absent. */
    public static String substringAfterLast(String text, char delimiter, String missing) {
        return StringsKt.substringAfterLast(text, delimiter, missing);
    }

    /** The part before the first delimiter, or the whole text when the delimiter is absent. */
    public static String substringBefore(String text, char delimiter) {
        return StringsKt.substringBefore(text, delimiter, text);
    }

    public static String removePrefix(String text, String prefix) {
        return StringsKt.removePrefix(text, prefix);
    }

    public static String removeSuffix(String text, String suffix) {
        return StringsKt.removeSuffix(text, suffix);
    }

    /**
     * Splits on any of the delimiters with Kotlin's defaults (case-sensitive, no limit); the int
     * is the default-argument mask of the compiled call and is not a limit.
     */
    public static List<String> split(CharSequence text, char[] delimiters, int defaultsMask) {
        return StringsKt.split(text, delimiters, false, 0);
    }

    /** The lines of the text, split at \r\n, \n and \r. */
    public static List<String> lines(CharSequence text) {
        return StringsKt.lines(text);
    }

    public static int indexOfAny(CharSequence text, char[] chars, int startIndex, boolean ignoreCase) {
        return StringsKt.indexOfAny(text, chars, startIndex, ignoreCase);
    }

    /** Index of the first occurrence of other at or after startIndex, or -1. */
    public static int matchRegion(CharSequence text, String other, int startIndex, boolean ignoreCase) {
        return StringsKt.indexOf(text, other, startIndex, ignoreCase);
    }

    /** Every occurrence of oldValue replaced by newValue. */
    public static String replace(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }

    /** Throws IllegalArgumentException for a negative split limit. */
    public static void checkCapacity(int limit) {
        StringsKt.requireNonNegativeLimit(limit);
    }

    public static Uri toUri(String text) {
        return Uri.parse(text);
    }
}
