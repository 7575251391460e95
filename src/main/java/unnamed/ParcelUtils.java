package unnamed;

import android.os.IInterface;
import android.os.Parcel;

/**
 * Writes binder-call arguments.
 */
public final class ParcelUtils {
    private ParcelUtils() {
    }

    /** Writes value's binder, or a null binder when value is null. */
    public static void writeBinder(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
