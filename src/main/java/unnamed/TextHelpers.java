package unnamed;

/** take under another name: the text cut to at most n characters (KotlinTextUtils.truncate). */
public final class TextHelpers {

    public static String truncate(int n, String text) {
        return KotlinTextUtils.truncate(n, text);
    }
}
