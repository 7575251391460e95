package unnamed;

import java.util.List;
import java.util.Set;

/**
 * Kotlin collection helpers, as calls into kotlin-stdlib. The size names (sizeOf, capacityFor,
 * sizeHint, ...) all give the size of a collection, or 10 for another iterable: a capacity hint.
 */
public class CollectionUtils {
    protected CollectionUtils() {
    }

    /** The size of a collection, or 10 for any other iterable. */
    public static int collectionSizeOrDefault(Iterable iterable) {
        return CollectionsKt.collectionSizeOrDefault(iterable);
    }

    /** Same as collectionSizeOrDefault. */
    public static int sizeOf(Iterable iterable) {
        return collectionSizeOrDefault(iterable);
    }

    /** Same as collectionSizeOrDefault. */
    public static int sizeOrDefault(Iterable iterable) {
        return collectionSizeOrDefault(iterable);
    }

    /** Same as collectionSizeOrDefault. */
    public static int capacityOf(Iterable iterable) {
        return collectionSizeOrDefault(iterable);
    }

    /** Same as collectionSizeOrDefault. */
    public static int capacityFor(Iterable iterable) {
        return collectionSizeOrDefault(iterable);
    }

    /** Same as collectionSizeOrDefault. */
    public static int sizeHint(Iterable iterable) {
        return collectionSizeOrDefault(iterable);
    }

    /** Same as collectionSizeOrDefault. */
    public static int collectionSize(Iterable iterable) {
        return collectionSizeOrDefault(iterable);
    }

    /** Same as collectionSizeOrDefault. */
    public static int copyList(Iterable iterable) {
        return collectionSizeOrDefault(iterable);
    }

    /** Same as collectionSizeOrDefault. */
    public static int size(Iterable iterable) {
        return collectionSizeOrDefault(iterable);
    }

    /** True when an element equals value. */
    public static boolean contains(Iterable iterable, Object value) {
        return kotlin.collections.CollectionsKt.contains(iterable, value);
    }

    /** A read-only set of the elements, in iteration order. */
    public static Set toSet(Iterable iterable) {
        return kotlin.collections.CollectionsKt.toSet(iterable);
    }

    /** A new mutable set (LinkedHashSet) of the elements, in iteration order. */
    public static Set toMutableSet(Iterable iterable) {
        return kotlin.collections.CollectionsKt.toMutableSet(iterable);
    }

    /** A read-only list of the elements. */
    public static List toList(Iterable iterable) {
        return kotlin.collections.CollectionsKt.toList(iterable);
    }

    /** The elements without repeats, first occurrence kept, in order. */
    public static List distinct(Iterable iterable) {
        return kotlin.collections.CollectionsKt.distinct(iterable);
    }

    /** The elements that are not null. */
    public static List filterNotNull(Iterable iterable) {
        return kotlin.collections.CollectionsKt.filterNotNull(iterable);
    }

    /** All elements but the first. */
    public static List tail(Iterable iterable) {
        return kotlin.collections.CollectionsKt.drop(iterable, 1);
    }

    /** The first element; throws NoSuchElementException when there is none. */
    public static Object first(Iterable iterable) {
        return kotlin.collections.CollectionsKt.first(iterable);
    }

    /** A read-only set of the elements, in order, without repeats (Kotlin setOf). */
    public static Set setOf(Object[] elements) {
        return kotlin.collections.SetsKt.setOf(elements);
    }

    /** Same as CollectionsKt.joinToString. */
    public static String join(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix,
            kotlin.jvm.functions.Function1 transform, int mask) {
        return CollectionsKt.joinToString(iterable, separator, prefix, postfix, transform, mask);
    }
}
