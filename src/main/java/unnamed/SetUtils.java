package unnamed;

import java.util.Set;

import kotlin.collections.SetsKt;

/** Kotlin set helpers (SetsKt): setOf and plus. */
public final class SetUtils {

    /** A read-only set of the elements, in order. */
    public static Set setOf(Object... elements) {
        return SetsKt.setOf(elements);
    }

    /** A new set of the first set's elements followed by the second's. */
    public static Set plus(Set first, Set second) {
        return SetsKt.plus(first, (Iterable) second);
    }
}
