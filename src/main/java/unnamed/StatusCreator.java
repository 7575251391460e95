/*
 * Rebuilds SupportStatus objects from a parcel in the safe-parcel layout. The object header gives
 * the end position, then each field header is read and dispatched by its id until that end, and
 * the two collected strings form the status.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator chosen by kind: 27 reads a SupportStatus (field 2 the status value, field 3 the detail).
 */
public final class StatusCreator implements Parcelable.Creator {
    public final int kind;

    public StatusCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        int end = SafeParcelCreator.readObjectHeader(in);
        String status = null;
        String detail = null;
        // Fields may come in any order. Ids other than 2 and 3 are skipped, and either string
        // stays null when its field is absent.
        while (in.dataPosition() < end) {
            int header = in.readInt();
            switch (SafeParcelCreator.fieldId(header)) {
                case 2:
                    status = SafeParcelCreator.readString(in, header);
                    break;
                case 3:
                    detail = SafeParcelCreator.readString(in, header);
                    break;
                default:
                    SafeParcelCreator.skipField(in, header);
            }
        }
        SafeParcelCreator.checkEnd(in, end);
        return new SupportStatus(status, detail);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SupportStatus[size];
    }
}
