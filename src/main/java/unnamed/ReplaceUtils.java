package unnamed;

/** Kotlin String.replace under another name: every occurrence of oldValue becomes newValue. */
public final class ReplaceUtils {

    public static String replace(String text, String oldValue, String newValue) {
        return KotlinTextUtils.replace(text, oldValue, newValue);
    }
}
