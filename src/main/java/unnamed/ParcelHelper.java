package unnamed;

import android.os.IInterface;
import android.os.Parcel;

/**
 * Writes a binder reply value; see ParcelUtils.writeBinder.
 */
public final class ParcelHelper {
    private ParcelHelper() {
    }

    public static void writeValue(Parcel parcel, IInterface value) {
        ParcelUtils.writeBinder(parcel, value);
    }
}
