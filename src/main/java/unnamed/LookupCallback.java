package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

import java.util.Map;

/**
 * Answers getCurrentLocation: frees the activity for the next lookup, then replies with the fix
 * or the error.
 */
public final class LookupCallback implements LocationCallback {
    public final MainActivity activity;
    public final MethodResult result;

    public LookupCallback(MainActivity activity, MethodResult result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final void onResult(Map location, IllegalStateException error) {
        this.activity.closeHandle = null;
        if (error != null) {
            MainActivity.replyWithError(this.result, error);
        } else {
            this.result.success(location);
        }
    }
}
