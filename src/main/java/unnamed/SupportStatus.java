/*
 * Parcelable support status made of a StatusCode parsed from a string and an optional detail,
 * compared on both.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class SupportStatus extends ParcelBase {
    public static final Parcelable.Creator<SupportStatus> CREATOR = new StatusCreator(27);
    public final StatusCode status;
    public final String detail;

    static {
        new SupportStatus("supported", null);
        new SupportStatus("not-supported", null);
    }

    public SupportStatus(String str, String detail) {
        // A null status string is rejected here. A string that StatusCode.fromString does not
        // accept becomes an IllegalArgumentException wrapping the InvalidStatusException.
        Checks.checkNotNull(str);
        try {
            this.status = StatusCode.fromString(str);
        } catch (InvalidStatusException e) {
            throw new IllegalArgumentException(e);
        }
        this.detail = detail;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof SupportStatus)) {
            return false;
        }
        SupportStatus supportStatus = (SupportStatus) obj;
        return MapUtils.equal(this.status, supportStatus.status) && MapUtils.equal(this.detail, supportStatus.detail);
    }

    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping hashCode consistent with
        // equals.
        return Arrays.hashCode(new Object[]{this.status, this.detail});
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        int beginObjectHeader = ArrayUtils.beginObjectHeader(parcel, 20293);
        // The status goes out as its string value at field 2 and the detail at field 3; no field 1
        // is written.
        ArrayUtils.writeString(parcel, 2, this.status.value);
        ArrayUtils.writeString(parcel, 3, this.detail);
        ArrayUtils.finishObjectHeader(parcel, beginObjectHeader);
    }
}
