package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.SetsKt;

/** Kotlin set helpers (SetsKt) under other names. */
public final class KotlinSets {

    /** setOf(elements): a read-only set of the elements, in order. */
    public static Set B(Object... elements) {
        return SetsKt.setOf(elements);
    }

    /** plus: a new LinkedHashSet of the set followed by the elements. */
    public static LinkedHashSet A(Set set, Iterable elements) {
        return (LinkedHashSet) SetsKt.plus(set, elements);
    }
}
