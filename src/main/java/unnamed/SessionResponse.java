/*
 * Parcelable response holding a result code plus a primary and a secondary credential, written as
 * one tagged object.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SessionResponse extends ParcelBase {
    public static final Parcelable.Creator<SessionResponse> CREATOR = new ParcelCreator(14);
    public final int code;
    public final PrimaryCredential primary;
    public final SecondaryCredential secondary;

    public SessionResponse(int i, PrimaryCredential primaryCredential, SecondaryCredential secondaryCredential) {
        this.code = i;
        this.primary = primaryCredential;
        this.secondary = secondaryCredential;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        // Field 1 is a 4-byte int written after an explicit header, and fields 2 and 3 are nested
        // parcelables written with the caller's flags. finishObjectHeader is given the start
        // position returned by beginObjectHeader to close the object.
        int beginObjectHeader = ArrayUtils.beginObjectHeader(parcel, 20293);
        ArrayUtils.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.code);
        ArrayUtils.writeParcelable(parcel, 2, this.primary, i);
        ArrayUtils.writeParcelable(parcel, 3, this.secondary, i);
        ArrayUtils.finishObjectHeader(parcel, beginObjectHeader);
    }
}
