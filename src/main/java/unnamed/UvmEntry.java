package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * One user-verification entry of a passkey response: how the user was verified and how the key
 * and the matcher are protected (WebAuthn uvm extension values).
 */
public final class UvmEntry extends SafeParcelableBase {
    public static final Parcelable.Creator<UvmEntry> CREATOR = new SafeParcelCreator(2);
    public final int userVerificationMethod;
    public final short keyProtectionType;
    public final short matcherProtectionType;

    public UvmEntry(int userVerificationMethod, short keyProtectionType, short matcherProtectionType) {
        this.userVerificationMethod = userVerificationMethod;
        this.keyProtectionType = keyProtectionType;
        this.matcherProtectionType = matcherProtectionType;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof UvmEntry)) {
            return false;
        }
        UvmEntry other = (UvmEntry) obj;
        return this.userVerificationMethod == other.userVerificationMethod
                && this.keyProtectionType == other.keyProtectionType
                && this.matcherProtectionType == other.matcherProtectionType;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.userVerificationMethod, this.keyProtectionType, this.matcherProtectionType});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Fields 1 to 3, each an int of 4 bytes; the shorts are widened.
        int start = ArrayUtils.beginObjectHeader(parcel, 20293);
        ArrayUtils.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.userVerificationMethod);
        ArrayUtils.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.keyProtectionType);
        ArrayUtils.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.matcherProtectionType);
        ArrayUtils.finishObjectHeader(parcel, start);
    }
}
