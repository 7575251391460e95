/*
 * Rebuilds four parcelable types from the field-by-field parcel format. Each read first gets the
 * object's end position from SafeParcelCreator.readObjectHeader. It then loops over field headers
 * up to that position, filling the fields it knows and skipping the rest, and checkEnd throws if
 * the reads went past that end. The kind, fixed at construction, picks both the type
 * createFromParcel builds and the array newArray makes.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator chosen by kind: 15 reads a ResultParcel (field 1 extras, 2 the feature entries, 3 the
 * version, 4 the header), 16 a HeaderInfo, 17 a ParcelItem, 18 a Feature.
 */
public final class ResultParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ResultParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        int end = SafeParcelCreator.readObjectHeader(in);
        switch (this.kind) {
            case 15: {
                ResultParcel result = new ResultParcel();
                // Fields may arrive in any order. A repeated id overwrites the earlier value, and
                // a missing one keeps its Java default (null or 0).
                while (in.dataPosition() < end) {
                    int header = in.readInt();
                    switch (SafeParcelCreator.fieldId(header)) {
                        case 1:
                            result.extras = SafeParcelCreator.readBundle(in, header);
                            break;
                        case 2:
                            result.parcelables = (ParcelItem[]) SafeParcelCreator.readTypedArray(in, header, ParcelItem.CREATOR);
                            break;
                        case 3:
                            result.version = SafeParcelCreator.readInt(in, header);
                            break;
                        case 4:
                            result.header = (HeaderInfo) SafeParcelCreator.readParcelable(in, header, HeaderInfo.CREATOR);
                            break;
                        default:
                            // Skipping unknown ids by their size lets a parcel carry fields this
                            // reader does not know.
                            SafeParcelCreator.skipField(in, header);
                    }
                }
                SafeParcelCreator.checkEnd(in, end);
                return result;
            }
            case 16: {
                // Starts at 0, so a parcel without field 1 still yields HeaderInfo(0).
                int version = 0;
                while (in.dataPosition() < end) {
                    int header = in.readInt();
                    if (SafeParcelCreator.fieldId(header) == 1) {
                        version = SafeParcelCreator.readInt(in, header);
                    } else {
                        SafeParcelCreator.skipField(in, header);
                    }
                }
                SafeParcelCreator.checkEnd(in, end);
                return new HeaderInfo(version);
            }
            // Kinds 17 and 18 share one layout, a string name and a long version. Any kind other
            // than 15, 16 or 17 also lands here and builds a Feature.
            default: {
                String name = null;
                long version = 0L;
                while (in.dataPosition() < end) {
                    int header = in.readInt();
                    switch (SafeParcelCreator.fieldId(header)) {
                        case 1:
                            name = SafeParcelCreator.readString(in, header);
                            break;
                        case 2:
                            version = SafeParcelCreator.readLong(in, header);
                            break;
                        default:
                            SafeParcelCreator.skipField(in, header);
                    }
                }
                SafeParcelCreator.checkEnd(in, end);
                return this.kind == 17 ? new ParcelItem(name, version) : new Feature(name, version);
            }
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 15:
                return new ResultParcel[size];
            case 16:
                return new HeaderInfo[size];
            case 17:
                return new ParcelItem[size];
            default:
                // Every kind other than 15, 16 and 17 makes a Feature array, matching
                // createFromParcel's default branch.
                return new Feature[size];
        }
    }
}
