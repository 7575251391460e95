package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Kotlin listOf under another name. */
public final class ListFactory {

    /** listOf(elements): a read-only list of the array's elements. */
    public static List j(Object... elements) {
        return CollectionsKt.listOf(elements);
    }

    /** listOf(element): a read-only list of one element. */
    public static List i(Object element) {
        return CollectionsKt.listOf(element);
    }
}
