package unnamed;

import java.util.List;

/**
 * Filters a mutable list in place (Kotlin removeAll / retainAll with a predicate).
 */
public final class CollectionFilters {
    private CollectionFilters() {
    }

    /**
     * With removeMatching true, removes the elements the predicate accepts; with false, keeps only
     * those. True when the list changed.
     */
    public static boolean filterInPlace(List list, kotlin.jvm.functions.Function1 predicate, boolean removeMatching) {
        return removeMatching
                ? kotlin.collections.CollectionsKt.removeAll(list, predicate)
                : kotlin.collections.CollectionsKt.retainAll(list, predicate);
    }
}
