package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

/** Kotlin collection helpers (CollectionsKt) under other names. */
public final class CollectionFunctions {

    /** toMutableSet: a new LinkedHashSet of the elements, in order. */
    public static Set m0(Iterable elements) {
        return CollectionsKt.toMutableSet(elements);
    }

    /** toSet: a read-only set of the elements, in order. */
    public static Set n0(Iterable elements) {
        return CollectionsKt.toSet(elements);
    }

    /** toList: a read-only list of the elements, in order. */
    public static List j0(Iterable elements) {
        return CollectionsKt.toList(elements);
    }

    /** toMutableList: a new ArrayList of the elements. */
    public static ArrayList k0(Collection elements) {
        return new ArrayList(elements);
    }

    /** sorted: a new list in natural order. */
    public static List e0(Iterable elements) {
        return CollectionsKt.sorted(elements);
    }

    /** toByteArray: the bytes of a collection of Byte values. */
    public static byte[] h0(Collection bytes) {
        return CollectionsKt.toByteArray(bytes);
    }

    /** first: the first element; throws NoSuchElementException for an empty list. */
    public static Object W(List list) {
        return CollectionsKt.first(list);
    }

    /** getOrNull: the element at index, or null when index is outside the list. */
    public static Object X(int index, List list) {
        return CollectionsKt.getOrNull(list, index);
    }

    /** contains. */
    public static boolean S(Iterable elements, Object element) {
        return CollectionsKt.contains(elements, element);
    }

    /** joinToString with a default-argument mask; see CollectionsKt.joinToString. */
    public static String Z(Iterable elements, CharSequence separator, CharSequence prefix, CharSequence postfix,
            kotlin.jvm.functions.Function1 transform, int mask) {
        return unnamed.CollectionsKt.joinToString(elements, separator, prefix, postfix, transform, mask);
    }
}
