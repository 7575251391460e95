package unnamed;

import java.util.Set;

/**
 * Kotlin set builders, as calls into kotlin-stdlib: of and fromArray are setOf (a read-only set
 * in element order, without repeats).
 */
public final class ArraySets extends CollectionUtils {
    private ArraySets() {
    }

    /** Same as setOf. */
    public static Set of(Object[] elements) {
        return setOf(elements);
    }

    /** Same as setOf. */
    public static Set fromArray(Object[] elements) {
        return setOf(elements);
    }

    /** A new set: the elements of first, then those of second not already in it. */
    public static Set plus(Set first, Iterable second) {
        return kotlin.collections.SetsKt.plus(first, second);
    }
}
