/*
 * Wraps one boolean for transport through an Android Parcel. Equality and hashing use the flag
 * alone, and writeToParcel writes it inside a header-delimited block as field 1.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class BooleanParcelable extends BaseParcelable {
    /**
     * Android looks up this creator by the CREATOR name when it reads instances back from a
     * parcel.
     */
    public static final Parcelable.Creator<BooleanParcelable> CREATOR = new ParcelCreator(4);
    public final boolean enabled;

    public BooleanParcelable(boolean enabled) {
        this.enabled = enabled;
    }

	@Override
    public final boolean equals(Object other) {
        if (!(other instanceof BooleanParcelable)) {
            return false;
        }
        BooleanParcelable that = (BooleanParcelable) other;
        return this.enabled == that.enabled;
    }

	@Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{enabled});
    }

	@Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerStart = ArrayUtils.beginHeader(parcel, 20293);
        ArrayUtils.writeHeader(parcel, 1, 4);
        // The flag goes over the wire as an int: 1 for true and 0 for false.
        parcel.writeInt(enabled ? 1 : 0);
        ArrayUtils.finishHeader(parcel, headerStart);
    }
}
