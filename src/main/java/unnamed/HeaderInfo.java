/*
 * Carries the answering service's version through a Parcel; equals and hashCode go by that version
 * alone, and writeToParcel wraps it in an object header.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Header of a ResultParcel: the version of the service that answered (field 1).
 */
public final class HeaderInfo extends SafeParcelableBase {
    public static final Parcelable.Creator<HeaderInfo> CREATOR = new ResultParcelCreator(16);
    public final int version;

    public HeaderInfo(int version) {
        this.version = version;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof HeaderInfo && ((HeaderInfo) obj).version == this.version;
    }

    @Override
    public final int hashCode() {
        // Matches equals, which compares only version: two headers of version 3 are equal and both
        // hash to 3.
        return this.version;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // start goes back to finishObjectHeader, which comes after the field is written.
        int start = ArrayUtils.beginObjectHeader(parcel, 20293);
        ArrayUtils.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.version);
        ArrayUtils.finishObjectHeader(parcel, start);
    }
}
