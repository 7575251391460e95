package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * A failed call whose status has no resolution; see ApiFailure.
 */
public class StatusError extends ApiFailure {
    public StatusError(Status status) {
        super(status);
    }
}
