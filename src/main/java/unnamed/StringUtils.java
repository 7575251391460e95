package unnamed;

/** Kotlin text helpers under another name; each calls the KotlinTextUtils function of the same meaning. */
public final class StringUtils {

    public static boolean isBlank(CharSequence text) {
        return KotlinTextUtils.isBlank(text);
    }

    public static CharSequence trim(CharSequence text) {
        return KotlinTextUtils.trim(text);
    }

    /** Every occurrence of oldValue replaced by newValue. */
    public static String replace(String text, String oldValue, String newValue) {
        return KotlinTextUtils.replace(text, oldValue, newValue);
    }

    /** Same as replace: every occurrence is replaced. */
    public static String replaceAll(String text, String oldValue, String newValue) {
        return KotlinTextUtils.replace(text, oldValue, newValue);
    }

    public static boolean startsWith(String text, String prefix) {
        return KotlinTextUtils.startsWith(text, prefix, false);
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        return KotlinTextUtils.endsWith(text, suffix, ignoreCase);
    }
}
