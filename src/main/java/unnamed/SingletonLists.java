package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Kotlin listOf(element): a read-only list of one element. */
public final class SingletonLists {

    public static List of(Object element) {
        return CollectionsKt.listOf(element);
    }
}
