package unnamed;

import java.util.Set;

import kotlin.collections.SetsKt;

/** Kotlin setOf(element): a read-only set of one element. */
public final class SingletonSets {

    public static Set setOf(Object element) {
        return SetsKt.setOf(element);
    }
}
