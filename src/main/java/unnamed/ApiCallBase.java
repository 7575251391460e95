package unnamed;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.Status;

/**
 * A queued Play services API call: type tells its kind; the connection runs it with runCall and
 * reports failures before or instead of a run through the two failure methods.
 */
public abstract class ApiCallBase {
    public final int type;

    public ApiCallBase(int type) {
        this.type = type;
    }

    /** Records the call's pending result in slot (true when it must be released on disconnect). */
    public abstract void setResult(ResultSlot slot, boolean result);

    public abstract void onStatusFailure(Status status);

    public abstract void onExceptionFailure(Exception exception);

    public abstract void runCall(ApiCallContext callContext) throws DeadObjectException;
}
