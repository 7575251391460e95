package unnamed;

/** isBlank under another name; calls KotlinTextUtils.isBlank. */
public final class TextChecks {

    public static boolean isBlank(CharSequence text) {
        return KotlinTextUtils.isBlank(text);
    }
}
