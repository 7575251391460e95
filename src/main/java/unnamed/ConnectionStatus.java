package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Outcome of connecting to a Play services API: code 0 is success; other codes follow the
 * connection result codes (1 service missing, 2 update required, 4 sign-in required, ...).
 * resolution, when set, starts the activity that can fix the failure.
 */
public class ConnectionStatus extends SafeParcelableBase {
    public static final Parcelable.Creator<ConnectionStatus> CREATOR = new TypedParcelCreator(28);
    public final int code;
    public final PendingIntent resolution;
    public final String message;

    public ConnectionStatus(int code, PendingIntent resolution, String message) {
        this.code = code;
        this.resolution = resolution;
        this.message = message;
    }

    public final boolean isSuccess() {
        return this.code == 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ConnectionStatus other = (ConnectionStatus) obj;
        return this.code == other.code && ObjectUtils.equal(this.resolution, other.resolution) && ObjectUtils.equal(this.message, other.message);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.code, this.resolution, this.message});
    }

    @Override
    public final String toString() {
        return "ConnectionStatus{code=" + this.code + ", resolution=" + this.resolution + ", message=" + this.message + "}";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Field 1 the code, 2 the resolution, 3 the message.
        int start = ArrayUtils.beginObjectHeader(parcel, 20293);
        ArrayUtils.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.code);
        ArrayUtils.writeParcelable(parcel, 2, this.resolution, flags);
        ArrayUtils.writeString(parcel, 3, this.message);
        ArrayUtils.finishObjectHeader(parcel, start);
    }
}
