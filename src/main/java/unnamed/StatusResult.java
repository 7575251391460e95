/*
 * Parcelable result carrying a list of items and an optional message, whose status depends on
 * whether a message is present.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class StatusResult extends ParcelableBase implements StatusHolder {
    public static final Parcelable.Creator<StatusResult> CREATOR = new IndexedCreator(13);
    public final List items;
    public final String message;

    public StatusResult(String message, ArrayList items) {
        this.items = items;
        this.message = message;
    }

    @Override
    public final Status getStatus() {
        // A non-null message yields Status.i and a null one Status.m.
        return this.message != null ? Status.i : Status.m;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Writes items as field 1 and message as field 2 between beginObject and finishObject,
        // which takes the start position beginObject returned.
        int start = ArrayUtils.beginObject(parcel, 20293);
        ArrayUtils.writeList(parcel, 1, this.items);
        ArrayUtils.writeString(parcel, 2, this.message);
        ArrayUtils.finishObject(parcel, start);
    }
}
