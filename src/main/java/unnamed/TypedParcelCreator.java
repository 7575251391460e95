/*
 * Rebuilds safe-parcelable objects from a Parcel, with kind choosing the type. createFromParcel
 * reads the object header to learn where the object ends. It then loops over field headers until
 * that position, keeping known field ids and skipping the rest, and checks the end before
 * constructing. newArray gives an array of the matching type for each kind.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator chosen by kind: 27 reads a PendingIntentParcelable, 28 a ConnectionStatus, 29 a
 * PrimaryCredential, 30 a SecondaryCredential.
 */
public final class TypedParcelCreator implements Parcelable.Creator {
    public final int kind;

    public TypedParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        // end is the data position where this object's fields stop; each loop below keeps reading
        // field headers while the position is before it.
        int end = SafeParcelCreator.readObjectHeader(in);
        switch (this.kind) {
            case 27: {
                PendingIntent pendingIntent = null;
                // Only field 1, the PendingIntent, is kept; if it never appears the wrapper holds
                // null.
                while (in.dataPosition() < end) {
                    int header = in.readInt();
                    if (SafeParcelCreator.fieldId(header) == 1) {
                        pendingIntent = (PendingIntent) SafeParcelCreator.readParcelable(in, header, PendingIntent.CREATOR);
                    } else {
                        // Unknown field ids are skipped by their header, so the next readInt lands
                        // on the following field header.
                        SafeParcelCreator.skipField(in, header);
                    }
                }
                SafeParcelCreator.checkEnd(in, end);
                return new PendingIntentParcelable(pendingIntent);
            }
            case 30: {
                ConnectionStatus result = null;
                // An absent field 1 leaves null and an absent field 2 leaves false.
                boolean saveDefaultAccount = false;
                while (in.dataPosition() < end) {
                    int header = in.readInt();
                    switch (SafeParcelCreator.fieldId(header)) {
                        case 1:
                            result = (ConnectionStatus) SafeParcelCreator.readParcelable(in, header, ConnectionStatus.CREATOR);
                            break;
                        case 2:
                            saveDefaultAccount = SafeParcelCreator.readBoolean(in, header);
                            break;
                        default:
                            SafeParcelCreator.skipField(in, header);
                    }
                }
                SafeParcelCreator.checkEnd(in, end);
                return new SecondaryCredential(result, saveDefaultAccount);
            }
            // Kinds 28 and 29, and any unlisted kind, read fields 1 to 3 as code, resolution and
            // message, defaulting to 0, null and null.
            default: {
                int code = 0;
                PendingIntent resolution = null;
                String message = null;
                while (in.dataPosition() < end) {
                    int header = in.readInt();
                    switch (SafeParcelCreator.fieldId(header)) {
                        case 1:
                            code = SafeParcelCreator.readInt(in, header);
                            break;
                        case 2:
                            resolution = (PendingIntent) SafeParcelCreator.readParcelable(in, header, PendingIntent.CREATOR);
                            break;
                        case 3:
                            message = SafeParcelCreator.readString(in, header);
                            break;
                        default:
                            SafeParcelCreator.skipField(in, header);
                    }
                }
                SafeParcelCreator.checkEnd(in, end);
                // Only kind 29 gives a PrimaryCredential; 28 and every other kind here give a
                // ConnectionStatus.
                return this.kind == 29 ? new PrimaryCredential(code, resolution, message) : new ConnectionStatus(code, resolution, message);
            }
        }
    }

    @Override
    public final Object[] newArray(int size) {
        // Matches createFromParcel: kind 28 and any unlisted kind give ConnectionStatus arrays.
        switch (this.kind) {
            case 27:
                return new PendingIntentParcelable[size];
            case 29:
                return new PrimaryCredential[size];
            case 30:
                return new SecondaryCredential[size];
            default:
                return new ConnectionStatus[size];
        }
    }
}
