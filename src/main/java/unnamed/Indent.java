package unnamed;

/**
 * Joins bytes into text; see Hex.joinToString for the mask.
 */
public final class Indent {
    private Indent() {
    }

    /** Same as Hex.joinToString. */
    public static String encodeLimited(byte[] bytes, CharSequence separator, kotlin.jvm.functions.Function1 transform, int mask) {
        return Hex.joinToString(bytes, separator, transform, mask);
    }
}
