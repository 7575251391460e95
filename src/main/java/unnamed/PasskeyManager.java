package unnamed;

import android.os.CancellationSignal;

import com.belnolia.belnolia_crm.MainActivity;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Passkey creation and sign-in for the activity, through the Play services FIDO2 client. One
 * request runs at a time: a new one cancels the one before, and cancelSignal cancels the current
 * one, which then answers "cancelled". A failed request answers as Credential Manager does:
 * CREATE_UNKNOWN for a creation, GET_NO_CREDENTIALS for a sign-in.
 */
public class PasskeyManager {
    public final MainActivity activity;
    public CancellationSignal cancelSignal;

    public PasskeyManager(MainActivity activity) {
        this.activity = activity;
    }

    /** Starts a creation (isRegistration) or a sign-in with the WebAuthn options JSON. */
    public final void request(boolean isRegistration, String options, MethodResult result) {
        CancellationSignal previous = cancelSignal;
        if (previous != null) {
            previous.cancel();
        }
        CancellationSignal signal = new CancellationSignal();
        cancelSignal = signal;
        AtomicBoolean answered = new AtomicBoolean();
        signal.setOnCancelListener(() -> {
            if (answered.compareAndSet(false, true)) {
                activity.runOnUiThread(() -> result.error("cancelled", "The passkey request was cancelled.", null));
            }
        });
        PlayServicesCredentialClient client = new PlayServicesCredentialClient(activity, null,
                PlayServicesCredentialClient.FIDO2_API, new ClientCallbacks(), NoClientOptions.INSTANCE);
        TaskHandle task = client.fido2Request(new IdListParcel(isRegistration ? 1 : 2, Collections.singletonList(options)));
        task.addListener(() -> {
            if (!answered.compareAndSet(false, true)) {
                return;
            }
            if (cancelSignal == signal) {
                cancelSignal = null;
            }
            Exception failure = task.getException();
            activity.runOnUiThread(() -> {
                if (failure == null) {
                    result.success(task.getResult());
                } else if (isRegistration) {
                    result.error("CREATE_UNKNOWN", failure.getMessage(), null);
                } else {
                    result.error("GET_NO_CREDENTIALS", failure.getMessage(), null);
                }
            });
        });
    }
}
