package unnamed;

import android.content.Context;
import android.os.Parcel;

import com.belnolia.belnolia_crm.CrmLiveCallService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Kotlin list helpers (as calls into kotlin-stdlib) beside those of CollectionUtils; also the
 * parcel field writer's entries of ArrayUtils, and two live-call service helpers: whether
 * notifications may be posted, and stopping the service when the activity goes away.
 */
public class ListUtils extends CollectionUtils {
    protected ListUtils() {
    }

    /** Same as contains. */
    public static boolean containsItem(Iterable iterable, Object value) {
        return contains(iterable, value);
    }

    /** The last element; throws NoSuchElementException when there is none. */
    public static Object last(Iterable iterable) {
        return kotlin.collections.CollectionsKt.last(iterable);
    }

    /** The first element, or null when there is none. */
    public static Object firstOrNull(Iterable iterable) {
        return kotlin.collections.CollectionsKt.firstOrNull(iterable);
    }

    /** list[index], or null when index is out of range. */
    public static Object getOrNull(int index, List list) {
        return kotlin.collections.CollectionsKt.getOrNull(list, index);
    }

    /** Same as CollectionsKt.joinToString. */
    public static String joinToString(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix,
            kotlin.jvm.functions.Function1 transform, int mask) {
        return CollectionsKt.joinToString(iterable, separator, prefix, postfix, transform, mask);
    }

    /** A new ArrayList: the elements, then element. */
    public static ArrayList plus(Iterable iterable, Object element) {
        return (ArrayList) kotlin.collections.CollectionsKt.plus(iterable, element);
    }

    /** A new ArrayList: the elements of first, then those of second. */
    public static ArrayList plus(Iterable first, Iterable second) {
        return (ArrayList) kotlin.collections.CollectionsKt.plus(first, second);
    }

    /** The elements not contained in removed. */
    public static List minus(Iterable iterable, Iterable removed) {
        return kotlin.collections.CollectionsKt.minus(iterable, removed);
    }

    /** The elements sorted by comparator; equal elements keep their order. */
    public static List sortedWith(Iterable iterable, Comparator comparator) {
        return kotlin.collections.CollectionsKt.sortedWith(iterable, comparator);
    }

    /** The first count elements. */
    public static List take(int count, Iterable iterable) {
        return kotlin.collections.CollectionsKt.take(iterable, count);
    }

    /** Same as toMutableSet: a LinkedHashSet in iteration order. */
    public static Set toLinkedSet(Iterable iterable) {
        return toMutableSet(iterable);
    }

    /** Same as toList. */
    public static List copyOf(Iterable iterable) {
        return toList(iterable);
    }

    /** A read-only list of the elements (Kotlin listOf). */
    public static List listOf(Object[] elements) {
        return ArrayUtils.listOf(elements);
    }

    /** A read-only list holding only element. */
    public static List singletonList(Object element) {
        return ArrayUtils.listOf(element);
    }

    /** Adds suppressed to cause's suppressed exceptions (not to itself). */
    public static void addSuppressed(Throwable cause, Throwable suppressed) {
        kotlin.ExceptionsKt.addSuppressed(cause, suppressed);
    }

    /** Same as ArrayUtils.beginObjectHeader. */
    public static int beginObjectHeader(Parcel parcel, int id) {
        return ArrayUtils.beginObjectHeader(parcel, id);
    }

    /** Same as ArrayUtils.finishObjectHeader. */
    public static void endObjectHeader(Parcel parcel, int start) {
        ArrayUtils.finishObjectHeader(parcel, start);
    }

    /** Same as ArrayUtils.writeHeader. */
    public static void writeHeader(Parcel parcel, int id, int size) {
        ArrayUtils.writeHeader(parcel, id, size);
    }

    /** Same as ArrayUtils.writeList. */
    public static void writeList(Parcel parcel, int id, List values) {
        ArrayUtils.writeList(parcel, id, values);
    }

    /** Same as ArrayUtils.canPostNotifications. */
    public static boolean notificationsEnabled(Context context) {
        return ArrayUtils.canPostNotifications(context);
    }

    /**
     * Stops the live-call service when it holds no background call. A background call keeps the
     * service (and its Stop control) after the activity is gone.
     */
    public static void stopLiveCallService() {
        synchronized (CrmLiveCallService.lock) {
            CrmLiveCallService service = CrmLiveCallService.activeService;
            if (service != null && CrmLiveCallService.activeRequest == null && CrmLiveCallService.pendingRequest == null) {
                service.stopSelf();
            }
        }
    }
}
