/*
 * Builds one of five parcelable types from a parcel that was written field by field.
 * createFromParcel reads the object header to find where the object ends. It then reads each field
 * header, keeps the fields this kind knows, and skips the others with skipField. After checkEnd,
 * kind picks the type to build from the collected values, and newArray uses the same kind-to-type
 * mapping. Any kind other than 0, 9 or 14 reads field 1 as a boolean, building BooleanParcelable
 * for kind 4 and BooleanFlag otherwise.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Creator of field-by-field parcelables, chosen by kind: 0 IntegerListParcelable (field 1 the int
 * list), 4 BooleanParcelable and 25 BooleanFlag (field 1 the flag), 9 IdListParcel (field 1 the
 * code, 2 the list), 14 SessionResponse (field 1 the code, 2 and 3 the two credentials). Reading
 * goes through the SafeParcelCreator readers; unknown fields are skipped and missing ones keep
 * their defaults.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        // readObjectHeader returns the position where this object's data ends, and the loop reads
        // fields until the parcel position reaches it.
        int end = SafeParcelCreator.readObjectHeader(in);
        // When a field is absent, its value keeps the default given here: code 0, flag false, and
        // a null list and credentials.
        int code = 0;
        boolean flag = false;
        ArrayList list = null;
        Object primary = null;
        Object secondary = null;
        while (in.dataPosition() < end) {
            // Each field starts with an int header; fieldId takes the id from it, and the readers
            // and skipField take the field's size from it.
            int header = in.readInt();
            int id = SafeParcelCreator.fieldId(header);
            switch (this.kind) {
                case 0:
                    if (id == 1) {
                        list = readIntList(in, header);
                        // continue skips the skipField call after a successful read; break sends
                        // an unknown id on to skipField, which moves past that field.
                        continue;
                    }
                    break;
                case 9:
                    if (id == 1) {
                        code = SafeParcelCreator.readInt(in, header);
                        continue;
                    }
                    if (id == 2) {
                        list = SafeParcelCreator.readList(in, header, IdListParcel.class.getClassLoader());
                        continue;
                    }
                    break;
                case 14:
                    if (id == 1) {
                        code = SafeParcelCreator.readInt(in, header);
                        continue;
                    }
                    if (id == 2) {
                        primary = SafeParcelCreator.readParcelable(in, header, PrimaryCredential.CREATOR);
                        continue;
                    }
                    if (id == 3) {
                        secondary = SafeParcelCreator.readParcelable(in, header, SecondaryCredential.CREATOR);
                        continue;
                    }
                    break;
                // Covers kinds 4, 25 and any other kind, all of which read only field 1 as a
                // boolean.
                default:
                    if (id == 1) {
                        flag = SafeParcelCreator.readBoolean(in, header);
                        continue;
                    }
                    break;
            }
            SafeParcelCreator.skipField(in, header);
        }
        // Checks that reading stopped at the end position given by the header.
        SafeParcelCreator.checkEnd(in, end);
        switch (this.kind) {
            case 0:
                return new IntegerListParcelable(list);
            case 4:
                return new BooleanParcelable(flag);
            case 9:
                return new IdListParcel(code, list);
            case 14:
                return new SessionResponse(code, (PrimaryCredential) primary, (SecondaryCredential) secondary);
            default:
                return new BooleanFlag(flag);
        }
    }

    /** A count followed by that many ints; a field of size 0 reads as null. */
    public static ArrayList readIntList(Parcel in, int header) {
        int size = SafeParcelCreator.readSize(in, header);
        // start is taken after the size has been read, so start + size lies just past the field.
        int start = in.dataPosition();
        if (size == 0) {
            return null;
        }
        int count = in.readInt();
        ArrayList values = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            values.add(in.readInt());
        }
        // Jumps to the field end given by the size, whatever count was read: with size 12 and
        // count 2, the count and two ints take 12 bytes and end at start + 12.
        in.setDataPosition(start + size);
        return values;
    }

    @Override
    public Object[] newArray(int size) {
        // Uses the same kind-to-type mapping as createFromParcel, so arrays match the objects
        // created.
        switch (this.kind) {
            case 0:
                return new IntegerListParcelable[size];
            case 4:
                return new BooleanParcelable[size];
            case 9:
                return new IdListParcel[size];
            case 14:
                return new SessionResponse[size];
            default:
                return new BooleanFlag[size];
        }
    }
}
