package unnamed;

/** isBlank under another name; calls TextUtils2.isBlank. */
public final class StringChecks {

    public static boolean isBlank(CharSequence text) {
        return TextUtils2.isBlank(text);
    }
}
