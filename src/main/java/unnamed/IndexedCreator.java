/*
 * Reads a StatusResult from a safe-parcel. The object header gives the end position, then each
 * field header is read and dispatched by its id until that end, and unknown ids are skipped.
 * createFromParcel never reads kind, so every parcel yields a StatusResult.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Creator chosen by kind: 13 reads a StatusResult (field 1 the item list, field 2 the message).
 */
public final class IndexedCreator implements Parcelable.Creator {
    public final int kind;

    public IndexedCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        int end = SafeParcelCreator.readObjectHeader(in);
        ArrayList items = null;
        String message = null;
        // Fields that never appear stay null, so a parcel holding only field 2 gives a result with
        // a message and null items.
        while (in.dataPosition() < end) {
            int header = in.readInt();
            switch (SafeParcelCreator.fieldId(header)) {
                case 1:
                    items = SafeParcelCreator.readList(in, header, StatusResult.class.getClassLoader());
                    break;
                case 2:
                    message = SafeParcelCreator.readString(in, header);
                    break;
                default:
                    SafeParcelCreator.skipField(in, header);
            }
        }
        SafeParcelCreator.checkEnd(in, end);
        return new StatusResult(message, items);
    }

    @Override
    public final Object[] newArray(int size) {
        return new StatusResult[size];
    }
}
