/*
 * Reads an EnabledFlagParcelable from a safe-parcel stream: it walks field headers until the
 * object's end, keeps field 1 as the flag, skips every other field, then checks the end position.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator of boolean parcelables, chosen by kind: 0 reads a EnabledFlagParcelable (field 1, an int
 * that is 1 for true).
 */
public final class BooleanCreator implements Parcelable.Creator {
    public final int kind;

    public BooleanCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        int end = SafeParcelCreator.readObjectHeader(in);
        // The flag stays false when the parcel has no field 1.
        boolean enabled = false;
        while (in.dataPosition() < end) {
            int header = in.readInt();
            if (SafeParcelCreator.fieldId(header) == 1) {
                enabled = SafeParcelCreator.readBoolean(in, header);
            } else {
                // Skipping an unknown field moves the position to the next header.
                SafeParcelCreator.skipField(in, header);
            }
        }
        SafeParcelCreator.checkEnd(in, end);
        return new EnabledFlagParcelable(enabled);
    }

    @Override
    public final Object[] newArray(int size) {
        return new EnabledFlagParcelable[size];
    }
}
