/*
 * Holds one immutable boolean that can travel through an Android Parcel; equality and the hash
 * depend only on that value, and CREATOR, built by ParcelCreator with the argument 25, reads it
 * back.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class BooleanFlag extends ParcelableBase {

    public static final Parcelable.Creator<BooleanFlag> CREATOR = new ParcelCreator(25);

    public final boolean enabled;

    public BooleanFlag(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof BooleanFlag)) {
            return false;
        }
        return this.enabled == ((BooleanFlag) obj).enabled;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Boolean.valueOf(this.enabled)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Field 1 is written inside the enclosing header opened here, and endHeader must come
        // after the int so that the header covers it; true is stored as 1 and false as 0.
        int beginHeader = ArrayUtils.beginHeader(parcel, 20293);
        ArrayUtils.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.enabled ? 1 : 0);
        ArrayUtils.endHeader(parcel, beginHeader);
    }
}
