/*
 * Holds the two values of an account-resolution reply and writes them in the safe-parcelable
 * layout: an object header, field 1 as a nested parcelable, then field 2 as an int. equals and
 * hashCode cover both fields, so two replies with the same outcome and flag are interchangeable.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Account-resolution part of a SessionResponse: the outcome of resolving the account (field 1)
 * and whether the account should become the default (field 2).
 */
public final class SecondaryCredential extends SafeParcelableBase {
    public static final Parcelable.Creator<SecondaryCredential> CREATOR = new TypedParcelCreator(30);
    public final ConnectionStatus result;
    public final boolean saveDefaultAccount;

    public SecondaryCredential(ConnectionStatus result, boolean saveDefaultAccount) {
        this.result = result;
        this.saveDefaultAccount = saveDefaultAccount;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof SecondaryCredential)) {
            return false;
        }
        SecondaryCredential other = (SecondaryCredential) obj;
        return ObjectUtils.equal(this.result, other.result) && this.saveDefaultAccount == other.saveDefaultAccount;
    }

    @Override
    public final int hashCode() {
        // The boolean is boxed into the array, so both fields feed one hash that agrees with
        // equals.
        return Arrays.hashCode(new Object[]{this.result, this.saveDefaultAccount});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // start marks where the header was written; finishObjectHeader needs it to close the
        // object once both fields are in.
        int start = ArrayUtils.beginObjectHeader(parcel, 20293);
        ArrayUtils.writeParcelable(parcel, 1, this.result, flags);
        // Field 2 gets its own header with size 4, and the boolean then follows as the int 1 or 0.
        ArrayUtils.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.saveDefaultAccount ? 1 : 0);
        ArrayUtils.finishObjectHeader(parcel, start);
    }
}
