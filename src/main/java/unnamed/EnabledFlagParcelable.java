/*
 * Carries one enabled flag across a Parcel. CREATOR is a BooleanCreator of kind 0, and
 * writeToParcel stores the flag as field 1 inside an object header. Two instances are equal
 * exactly when their flags match.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * equals and hashCode use only enabled.
 */
public final class EnabledFlagParcelable extends AbstractParcelable {

    public static final Parcelable.Creator<EnabledFlagParcelable> CREATOR = new BooleanCreator(0);
    public final boolean enabled;

    public EnabledFlagParcelable(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof EnabledFlagParcelable)) {
            return false;
        }
        // The flag is boxed into one-element arrays the same way hashCode does, so equals and
        // hashCode always agree.
        final Object[] allFields = new Object[]{enabled};
        final Object[] otherAllFields = new Object[]{((EnabledFlagParcelable) other).enabled};
        return Arrays.equals(allFields, otherAllFields);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode gives 31 + Boolean.hashCode, so true hashes to 31 + 1231 = 1262 and
        // false to 31 + 1237 = 1268.
        return Arrays.hashCode(new Object[]{enabled});
    }

    @Override
    public void writeToParcel(final Parcel output, final int flags) {
        // Writes field 1 with a four-byte payload: enabled as int 1 or 0, inside an object header
        // closed by finishObjectHeader.
        final int start = ArrayUtils.beginObjectHeader(output, 20293);
        ArrayUtils.writeHeader(output, 1, 4);
        output.writeInt(enabled ? 1 : 0);
        ArrayUtils.finishObjectHeader(output, start);
    }
}
