package unnamed;

/** startsWith under another name (case-sensitive); calls StringUtils.startsWith. */
public final class StringReplacer {

    public static boolean startsWith(String text, String prefix) {
        return StringUtils.startsWith(text, prefix);
    }
}
