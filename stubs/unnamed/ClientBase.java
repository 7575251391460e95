// Stand-in for the Play services API client base: FIDO2 calls reach the passkey stand-in; every other API call ends as on a device without Play services.
package unnamed;

import android.content.Context;
import android.os.IInterface;

import androidx.credentials.playservices.HiddenActivity;

import com.google.android.gms.common.api.Status;

/**
 * Client of one Play services API (api) for context, with its options. execute runs a FIDO2 call
 * on a client connected to PasskeyService, as on a phone with a screen lock and a passkey
 * provider. Other APIs have no Play services on this device, so the returned task fails as a call
 * does when the API's connection fails with SERVICE_MISSING: a StatusError with code 17 (API not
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
        if (this.api == PlayServicesCredentialClient.FIDO2_API) {
            call.transform.accept(new BaseClient() {
                @Override
                public IInterface getService() {
                    return new RemoteService(PasskeyService.INSTANCE, PasskeyService.DESCRIPTOR);
                }
            }, completion);
            return completion.source.task;
        }
        ConnectionStatus connection = new ConnectionStatus(1, null, null);
        Status status = new Status(17, "API is not available on this device. Connection failed with: SERVICE_MISSING", null, connection);
        completion.source.trySetException(new StatusError(status));
        return completion.source.task;
    }
}
