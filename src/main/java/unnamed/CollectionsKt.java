package unnamed;

import java.util.Set;

/**
 * Kotlin collection helpers, as calls into kotlin-stdlib. joinToString is the join the other
 * helper names use: its mask marks the arguments left at their defaults.
 */
public class CollectionsKt {
    protected CollectionsKt() {
    }

    /** The size of a collection, or 10 for any other iterable (a capacity hint). */
    public static int collectionSizeOrDefault(Iterable iterable) {
        return kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }

    /** A read-only set of the elements, in iteration order. */
    public static Set toSet(Iterable iterable) {
        return kotlin.collections.CollectionsKt.toSet(iterable);
    }

    /** Same as joinToString. */
    public static String joinToString$default(Iterable iterable, CharSequence separator, CharSequence prefix,
            CharSequence postfix, kotlin.jvm.functions.Function1 transform, int mask) {
        return joinToString(iterable, separator, prefix, postfix, transform, mask);
    }

    /**
     * Joins the elements into one string. Mask bit 1 leaves the separator at ", ", bit 2 the
     * prefix at "", bit 4 the postfix at "" and bit 32 the transform at none (String.valueOf);
     * there is never a limit. For example (["a","b"], "/", null, null, null, 62) gives "a/b".
     */
    public static String joinToString(Iterable iterable, CharSequence separator, CharSequence prefix,
            CharSequence postfix, kotlin.jvm.functions.Function1 transform, int mask) {
        return kotlin.collections.CollectionsKt.joinToString(iterable,
                (mask & 1) != 0 ? ", " : separator,
                (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix,
                -1, "...",
                (mask & 32) != 0 ? null : transform);
    }
}
