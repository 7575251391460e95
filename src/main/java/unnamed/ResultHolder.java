package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

/**
 * A pending result that a call or a background task completes once: setResult stores the value
 * and completes with success, setException and fail complete with a failed Status.
 */
public class ResultHolder extends BasePendingResult {
    /** The value given to setResult; null otherwise. */
    public Object value;
    /** The exception given to setException; null otherwise. */
    public Exception exception;

    public ResultHolder() {
        super(null);
    }

    @Override
    public ApiResult createFailedResult(Status status) {
        return status;
    }

    /**
     * Completes with value (which may be null) and a success status. Like complete, it is dropped
     * after a forced failure and throws IllegalStateException when a result is already set.
     */
    public final void setResult(Object value) {
        synchronized (this.a) {
            if (this.forcedFailure) {
                return;
            }
            checkNotSet();
            this.value = value;
            complete(Status.i);
        }
    }

    /** Completes with exception, as an internal error (code 8) with its message; see setResult. */
    public final void setException(Exception exception) {
        synchronized (this.a) {
            if (this.forcedFailure) {
                return;
            }
            checkNotSet();
            this.exception = exception;
            complete(new Status(8, exception.getMessage(), null, null));
        }
    }

    private void checkNotSet() {
        if (d()) {
            throw new IllegalStateException("Results have already been set");
        }
    }

    /**
     * Completes with the failed result for status; a success status is refused with
     * IllegalArgumentException.
     */
    public final void fail(Status status) {
        if (status.c()) {
            throw new IllegalArgumentException("Failed result must not be success");
        }
        complete(createFailedResult(status));
    }

    /**
     * Runs this call on the client. A plain holder carries no remote method, so it fails as a
     * call does when no Play services connection serves it (code 17).
     */
    public void runServiceCall(Object client) throws RemoteException {
        fail(new Status(17, "No Play services API connection serves this call", null, null));
    }
}
