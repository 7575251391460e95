package unnamed;

import kotlin.collections.ArraysKt;

/** Kotlin byte-array helpers under other names. */
public final class ByteArrayHelpers {

    /** The two arrays joined into a new one. */
    public static byte[] V(byte[] first, byte[] second) {
        return ArraysKt.plus(first, second);
    }

    /** A copy of bytes [from, to); throws when the range is outside the array. */
    public static byte[] S(byte[] bytes, int from, int to) {
        return ArraysKt.copyOfRange(bytes, from, to);
    }
}
