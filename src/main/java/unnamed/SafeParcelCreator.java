package unnamed;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Creator of the field-by-field parcelables, chosen by kind: 2 reads a UvmEntry, 3 an
 * UvmEntryList. Its static readers undo what ArrayUtils writes: an object header (id 20293 and the
 * object's byte size) followed by fields, each with a header int whose low 16 bits are the field id
 * and high 16 bits the byte size, or 0xFFFF there and the size in the next int. Unknown fields are
 * skipped, so every creator reads what its writeToParcel wrote.
 */
public final class SafeParcelCreator implements Parcelable.Creator {
    public final int kind;

    public SafeParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        int end = readObjectHeader(in);
        switch (this.kind) {
            case 2: {
                int method = 0;
                short keyProtection = 0;
                short matcherProtection = 0;
                while (in.dataPosition() < end) {
                    int header = in.readInt();
                    switch (fieldId(header)) {
                        case 1:
                            method = readInt(in, header);
                            break;
                        case 2:
                            keyProtection = (short) readInt(in, header);
                            break;
                        case 3:
                            matcherProtection = (short) readInt(in, header);
                            break;
                        default:
                            skipField(in, header);
                    }
                }
                checkEnd(in, end);
                return new UvmEntry(method, keyProtection, matcherProtection);
            }
            default: {
                ArrayList entries = null;
                while (in.dataPosition() < end) {
                    int header = in.readInt();
                    if (fieldId(header) == 1) {
                        entries = readList(in, header, UvmEntry.class.getClassLoader());
                    } else {
                        skipField(in, header);
                    }
                }
                checkEnd(in, end);
                return new UvmEntryList(entries);
            }
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 2:
                return new UvmEntry[size];
            default:
                return new UvmEntryList[size];
        }
    }

    /** Field id of a field header. */
    public static int fieldId(int header) {
        return header & 0xFFFF;
    }

    /** Byte size of the field whose header was just read; reads the extra size int when there is one. */
    public static int readSize(Parcel in, int header) {
        return (header & 0xFFFF0000) != 0xFFFF0000 ? header >>> 16 : in.readInt();
    }

    /**
     * Reads the object header and returns the position where the object's fields end. A header
     * that is not an object header, or a size past the parcel's end, throws BadParcelableException.
     */
    public static int readObjectHeader(Parcel in) {
        int header = in.readInt();
        int size = readSize(in, header);
        int start = in.dataPosition();
        if (fieldId(header) != 20293) {
            throw new BadParcelableException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        int end = start + size;
        if (end < start || end > in.dataSize()) {
            throw new BadParcelableException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    /** Throws BadParcelableException unless the fields ended exactly where the object header said. */
    public static void checkEnd(Parcel in, int end) {
        if (in.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
    }

    public static void skipField(Parcel in, int header) {
        int size = readSize(in, header);
        in.setDataPosition(in.dataPosition() + size);
    }

    public static int readInt(Parcel in, int header) {
        checkSize(in, header, 4);
        return in.readInt();
    }

    public static long readLong(Parcel in, int header) {
        checkSize(in, header, 8);
        return in.readLong();
    }

    public static boolean readBoolean(Parcel in, int header) {
        checkSize(in, header, 4);
        return in.readInt() != 0;
    }

    /** A field of size 0 reads as null. */
    public static String readString(Parcel in, int header) {
        int size = readSize(in, header);
        int start = in.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = in.readString();
        in.setDataPosition(start + size);
        return value;
    }

    public static Bundle readBundle(Parcel in, int header) {
        int size = readSize(in, header);
        int start = in.dataPosition();
        if (size == 0) {
            return null;
        }
        Bundle value = in.readBundle();
        in.setDataPosition(start + size);
        return value;
    }

    /** Reads a parcelable written in place by its own writeToParcel; a field of size 0 reads as null. */
    public static Object readParcelable(Parcel in, int header, Parcelable.Creator creator) {
        int size = readSize(in, header);
        int start = in.dataPosition();
        if (size == 0) {
            return null;
        }
        Object value = creator.createFromParcel(in);
        in.setDataPosition(start + size);
        return value;
    }

    public static Object[] readTypedArray(Parcel in, int header, Parcelable.Creator creator) {
        int size = readSize(in, header);
        int start = in.dataPosition();
        if (size == 0) {
            return null;
        }
        Object[] value = in.createTypedArray(creator);
        in.setDataPosition(start + size);
        return value;
    }

    public static ArrayList readList(Parcel in, int header, ClassLoader loader) {
        int size = readSize(in, header);
        int start = in.dataPosition();
        if (size == 0) {
            return null;
        }
        ArrayList value = in.readArrayList(loader);
        in.setDataPosition(start + size);
        return value;
    }

    private static void checkSize(Parcel in, int header, int expected) {
        int size = readSize(in, header);
        if (size != expected) {
            throw new BadParcelableException("Expected size " + expected + " got " + size + " (0x" + Integer.toHexString(size) + ")");
        }
    }
}
