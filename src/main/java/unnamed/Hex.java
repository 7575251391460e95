package unnamed;

/**
 * Kotlin array helpers, as calls into kotlin-stdlib. joinToString turns bytes into text, e.g. a
 * digest into hex when the transform formats one byte: its mask marks the arguments left at their
 * defaults. The other join names here and in ArrayFormat, ByteArrays, Indent and ArrayUtils use it.
 */
public class Hex {
    protected Hex() {
    }

    /**
     * Joins the bytes, each through transform. Mask bit 1 leaves the separator at ", ", bit 32
     * the transform at none (the decimal value); bits 2 and 4 leave the prefix and postfix at ""
     * (given, they are "[" and "]", the only ones callers pass); there is never a limit. For
     * example ({1, 2}, ", ", null, 56) gives "[1, 2]".
     */
    public static String joinToString(byte[] bytes, CharSequence separator, kotlin.jvm.functions.Function1 transform, int mask) {
        return kotlin.collections.ArraysKt.joinToString(bytes,
                (mask & 1) != 0 ? ", " : separator,
                (mask & 2) != 0 ? "" : "[",
                (mask & 4) != 0 ? "" : "]",
                -1, "...",
                (mask & 32) != 0 ? null : transform);
    }

    /** Same as joinToString. */
    public static String toHex(byte[] bytes, CharSequence separator, kotlin.jvm.functions.Function1 transform, int mask) {
        return joinToString(bytes, separator, transform, mask);
    }

    /** Same as joinToString. */
    public static String encode(byte[] bytes, CharSequence separator, kotlin.jvm.functions.Function1 transform, int mask) {
        return joinToString(bytes, separator, transform, mask);
    }

    /** Same as joinToString. */
    public static String encodeWith(byte[] bytes, CharSequence separator, kotlin.jvm.functions.Function1 transform, int mask) {
        return joinToString(bytes, separator, transform, mask);
    }

    /** Same as joinToString. */
    public static String formatBytes(byte[] bytes, CharSequence separator, kotlin.jvm.functions.Function1 transform, int mask) {
        return joinToString(bytes, separator, transform, mask);
    }

    /** True when the array holds an element equal to value. */
    public static boolean contains(Object[] array, Object value) {
        return kotlin.collections.ArraysKt.contains(array, value);
    }

    /** The bytes of first followed by those of second. */
    public static byte[] concat(byte[] first, byte[] second) {
        return kotlin.collections.ArraysKt.plus(first, second);
    }

    /** A copy of bytes[from, to); throws when the range is out of bounds. */
    public static byte[] copyOfRange(byte[] bytes, int from, int to) {
        return kotlin.collections.ArraysKt.copyOfRange(bytes, from, to);
    }
}
