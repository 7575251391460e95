package unnamed;

import java.util.Set;

/** Kotlin setOf(element) under another name: a read-only set of one element. */
public final class SetFactory {

    public static Set singleton(Object element) {
        return SingletonSets.setOf(element);
    }
}
