package unnamed;

import kotlin.collections.CollectionsKt;

/**
 * Kotlin filterInPlace for an iterable: removes each element for which the predicate gives
 * predicateResultToRemove (removeAll when true, retainAll when false); true when anything was
 * removed.
 */
public final class MutableCollectionUtils {

    public static boolean removeIf(Iterable elements, kotlin.jvm.functions.Function1 predicate, boolean predicateResultToRemove) {
        return predicateResultToRemove ? CollectionsKt.removeAll(elements, predicate) : CollectionsKt.retainAll(elements, predicate);
    }
}
