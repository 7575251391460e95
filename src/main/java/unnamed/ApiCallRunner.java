/*
 * Adapts a ResultHolder to the ApiCallBase call lifecycle. runCall forwards the request to the
 * holder's service call, and each failure path becomes a Status passed to the holder's fail
 * method. setResult records the outcome in the slot's pending-results map under the holder and
 * registers a ResultCallback built from the slot and the holder. When reporting a failure itself
 * throws IllegalStateException, the error is logged instead of propagating.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Map;

public final class ApiCallRunner extends ApiCallBase {
    public final ResultHolder resultHolder;

    public ApiCallRunner(ResultHolder resultHolder) {
        super(1);
        this.resultHolder = resultHolder;
    }

    @Override
    public final void setResult(ResultSlot slot, boolean result) {
        Map pendingResults = (Map) slot.pendingResults;
        pendingResults.put(this.resultHolder, Boolean.valueOf(result));
        BasePendingResult basePendingResult = this.resultHolder;
        basePendingResult.a(new ResultCallback(slot, basePendingResult));
    }

    @Override
    public final void onStatusFailure(Status status) {
        try {
            this.resultHolder.fail(status);
        } catch (IllegalStateException e) {
            Log.w("ApiCallRunner", "Exception reporting failure", e);
        }
    }

    @Override
    public final void onExceptionFailure(Exception exception) {
        // Status code 10 with a message of the form "SimpleClassName: localized message", for
        // example "NullPointerException: …".
        Status status = new Status(10, exception.getClass().getSimpleName() + ": " + exception.getLocalizedMessage(), null, null);
        try {
            this.resultHolder.fail(status);
        } catch (IllegalStateException e) {
            Log.w("ApiCallRunner", "Exception reporting failure", e);
        }
    }

    @Override
    public final void runCall(ApiCallContext callContext) throws DeadObjectException {
        try {
            try {
                this.resultHolder.runServiceCall(callContext.request);
            } catch (DeadObjectException e) {
                this.resultHolder.fail(new Status(8, e.getLocalizedMessage(), null, null));
                throw e;
            } catch (RemoteException e) {
                this.resultHolder.fail(new Status(8, e.getLocalizedMessage(), null, null));
            }
        } catch (RuntimeException e) {
            onExceptionFailure(e);
        }
    }
}
