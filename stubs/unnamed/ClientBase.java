// Stand-in for the Play services API client base: with no Play services here, every API call ends as on a device without them.
package unnamed;

import android.content.Context;

import androidx.credentials.playservices.HiddenActivity;

import com.google.android.gms.common.api.Status;

/**
 * Client of one Play services API (api) for context, with its options. execute would send a call
 * to Play services; there is none on this device, so the returned task fails as a call does
 * when the API's connection fails with SERVICE_MISSING: a StatusError with code 17 (API not
 * connected) that carries the connection outcome.
 */
public abstract class ClientBase {
    public final Context context;
    public final HiddenActivity activity;
    public final ArgumentMap api;
    public final ClientCallbacks callbacks;
    public final ClientOptions options;

    public ClientBase(Context context, HiddenActivity activity, ArgumentMap api, ClientCallbacks callbacks, ClientOptions options) {
        this.context = context;
        this.activity = activity;
        this.api = api;
        this.callbacks = callbacks;
        this.options = options;
    }

    /** Runs call as a read (0) or write (2) call and returns its task. */
    public final TaskHandle execute(int method, RequestBuilder call) {
        TaskCompletion completion = new TaskCompletion();
        ConnectionStatus connection = new ConnectionStatus(1, null, null);
        Status status = new Status(17, "API is not available on this device. Connection failed with: SERVICE_MISSING", null, connection);
        completion.source.trySetException(new StatusError(status));
        return completion.source.task;
    }
}
