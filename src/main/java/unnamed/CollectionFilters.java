package unnamed;

/**
 * Filters a mutable collection in place (Kotlin removeAll / retainAll with a predicate); the same as
 * MutableCollectionUtils.removeIf.
 */
public final class CollectionFilters {
    private CollectionFilters() {
    }

    /**
     * With removeMatching true, removes the elements the predicate accepts; with false, keeps only
     * those. True when the list changed.
     */
    public static boolean filterInPlace(Iterable list, kotlin.jvm.functions.Function1 predicate, boolean removeMatching) {
        return MutableCollectionUtils.removeIf(list, predicate, removeMatching);
    }
}
