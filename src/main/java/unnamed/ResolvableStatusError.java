package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * A failed call whose status carries a resolution (status.g): starting it lets the user fix the
 * failure.
 */
public final class ResolvableStatusError extends StatusError {
    public ResolvableStatusError(Status status) {
        super(status);
    }
}
