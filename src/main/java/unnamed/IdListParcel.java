/*
 * Parcelable carrying an int code and a list. writeToParcel opens an object header, writes field 1
 * as a 4-byte int and field 2 as the list, then closes the header with the position returned when
 * it was opened.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class IdListParcel extends ParcelableBase {
    public static final Parcelable.Creator<IdListParcel> CREATOR = new ParcelCreator(9);
    public final int code;
    public List items;

    public IdListParcel(int code, List items) {
        this.code = code;
        this.items = items;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int beginObjectHeader = ListUtils.beginObjectHeader(dest, 20293);
        ListUtils.writeHeader(dest, 1, 4);
        dest.writeInt(this.code);
        ListUtils.writeList(dest, 2, this.items);
        ListUtils.endObjectHeader(dest, beginObjectHeader);
    }
}
