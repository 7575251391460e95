package unnamed;

/** take under another name: the text cut to at most n characters (TextUtils2.truncate). */
public final class TextHelpers {

    public static String truncate(int n, String text) {
        return TextUtils2.truncate(n, text);
    }
}
