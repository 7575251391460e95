package unnamed;

/** Kotlin String.endsWith(suffix, ignoreCase) under its obfuscated name. */
public final class SuffixCheck {

    public static boolean v(String text, String suffix, boolean ignoreCase) {
        return KotlinTextUtils.endsWith(text, suffix, ignoreCase);
    }
}
