package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.belnolia.belnolia_crm.CrmLiveCallService;

import java.util.Collections;
import java.util.List;

/**
 * Several helpers under one name: Kotlin list and array helpers (as calls into kotlin-stdlib);
 * the field writer of the field-by-field parcelables, whose output SafeParcelCreator reads back;
 * and the live-call service checks (background call active, notifications allowed, refresh of
 * the call's notification).
 *
 * Parcel layout: an object or variable-size field starts with a header int (0xFFFF0000 | id) and a
 * size int that the matching finish call fills in; a fixed-size field has one header int
 * (size << 16 | id), or (0xFFFF0000 | id) and the size when the size is 0xFFFF or more. A null
 * value writes no field.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** A read-only list of the elements (Kotlin listOf). */
    public static List listOf(Object[] elements) {
        return kotlin.collections.CollectionsKt.listOf(elements);
    }

    /** Same as listOf(Object[]), typed, for callers that stream the strings. */
    public static List<String> listOf(String[] elements) {
        return kotlin.collections.CollectionsKt.listOf(elements);
    }

    /** A read-only list holding only element (Kotlin listOf). */
    public static List listOf(Object element) {
        return Collections.singletonList(element);
    }

    /** Same as listOf(element). */
    public static List singletonList(Object element) {
        return listOf(element);
    }

    /** Same as listOf(element). */
    public static List singleton(Object element) {
        return listOf(element);
    }

    /** A fixed-size list view over the array (Kotlin asList). */
    public static List asList(Object[] elements) {
        return kotlin.collections.ArraysKt.asList(elements);
    }

    /** A copy of bytes[from, to). */
    public static byte[] copyRange(byte[] bytes, int from, int to) {
        return Hex.copyOfRange(bytes, from, to);
    }

    /** Same as Hex.joinToString. */
    public static String joinToString(byte[] bytes, CharSequence separator, kotlin.jvm.functions.Function1 transform, int mask) {
        return Hex.joinToString(bytes, separator, transform, mask);
    }

    /** Throws ArithmeticException: an index counter went past Integer.MAX_VALUE. */
    public static void throwIndexOverflow() {
        kotlin.collections.CollectionsKt.throwIndexOverflow();
    }

    /** Throws ArithmeticException: a counter went past Integer.MAX_VALUE. */
    public static void throwCountOverflow() {
        kotlin.collections.CollectionsKt.throwCountOverflow();
    }

    /** Starts an object or a variable-size field; returns the position finishObjectHeader needs. */
    public static int beginObjectHeader(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Writes the size of what followed beginObjectHeader into its size int. */
    public static void finishObjectHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /** Same as beginObjectHeader. */
    public static int beginHeader(Parcel parcel, int id) {
        return beginObjectHeader(parcel, id);
    }

    /** Same as beginObjectHeader. */
    public static int beginObject(Parcel parcel, int id) {
        return beginObjectHeader(parcel, id);
    }

    /** Same as finishObjectHeader. */
    public static void finishHeader(Parcel parcel, int start) {
        finishObjectHeader(parcel, start);
    }

    /** Same as finishObjectHeader. */
    public static void endHeader(Parcel parcel, int start) {
        finishObjectHeader(parcel, start);
    }

    /** Same as finishObjectHeader. */
    public static void finishObject(Parcel parcel, int start) {
        finishObjectHeader(parcel, start);
    }

    /** Header of a field of the given byte size; the caller writes the value next. */
    public static void writeHeader(Parcel parcel, int id, int size) {
        if (size >= 0xFFFF) {
            parcel.writeInt(0xFFFF0000 | id);
            parcel.writeInt(size);
        } else {
            parcel.writeInt((size << 16) | id);
        }
    }

    public static void writeString(Parcel parcel, int id, String value) {
        if (value == null) return;
        int start = beginObjectHeader(parcel, id);
        parcel.writeString(value);
        finishObjectHeader(parcel, start);
    }

    /** The value writes itself in place, with the flags given. */
    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        if (value == null) return;
        int start = beginObjectHeader(parcel, id);
        value.writeToParcel(parcel, flags);
        finishObjectHeader(parcel, start);
    }

    public static void writeBundle(Parcel parcel, int id, Bundle value) {
        if (value == null) return;
        int start = beginObjectHeader(parcel, id);
        parcel.writeBundle(value);
        finishObjectHeader(parcel, start);
    }

    public static void writeTypedArray(Parcel parcel, int id, Parcelable[] values, int flags) {
        if (values == null) return;
        int start = beginObjectHeader(parcel, id);
        parcel.writeTypedArray(values, flags);
        finishObjectHeader(parcel, start);
    }

    public static void writeList(Parcel parcel, int id, List values) {
        if (values == null) return;
        int start = beginObjectHeader(parcel, id);
        parcel.writeList(values);
        finishObjectHeader(parcel, start);
    }

    /** False from Android 13 on without the notification permission, or with notifications off. */
    public static boolean canPostNotifications(Context context) {
        if (Build.VERSION.SDK_INT >= 33 && context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
            return false;
        }
        return context.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }

    /** True while the live-call service runs and holds the background call with this id. */
    public static boolean isBackgroundCallActive(String callId) {
        synchronized (CrmLiveCallService.lock) {
            PendingCallRequest active = CrmLiveCallService.activeRequest;
            return CrmLiveCallService.activeService != null && active != null && active.requestId.equals(callId);
        }
    }

    /** Redraws the running live-call service's notification and overlay (mute, state); no-op without one. */
    public static void refreshLiveCallNotification() {
        CrmLiveCallService service = CrmLiveCallService.activeService;
        if (service != null) {
            service.updateOverlay();
        }
    }

    /** Same as refreshLiveCallNotification. */
    public static void refresh() {
        refreshLiveCallNotification();
    }
}
