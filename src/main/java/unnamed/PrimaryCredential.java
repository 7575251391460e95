package unnamed;

import android.app.PendingIntent;
import android.os.Parcelable;

/**
 * Connection outcome part of a SessionResponse; parcels as a ConnectionStatus.
 */
public final class PrimaryCredential extends ConnectionStatus {
    public static final Parcelable.Creator<PrimaryCredential> CREATOR = new TypedParcelCreator(29);

    public PrimaryCredential(int code, PendingIntent resolution, String message) {
        super(code, resolution, message);
    }
}
