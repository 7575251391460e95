package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * A failed Play services call as an exception: the message is "code: status message".
 */
public class ApiFailure extends Exception {
    public final Status status;

    public ApiFailure(Status status) {
        super(status.code + ": " + (status.message != null ? status.message : ""));
        this.status = status;
    }
}
