package unnamed;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import com.belnolia.belnolia_crm.MainActivity;

import java.util.UUID;

/**
 * Finishes connectGmailAccount once AccountManager answered the gmail.send token request for the
 * chosen account. Only the request still published in CloudAccountManager.pendingSetupSecondary,
 * under the setupGeneration it started in, may finish (cancelPendingSetup raises the generation);
 * a token proves the user granted the scope. The account is then stored as gmail.account (with a
 * new gmail.generation, so sends approved for an earlier account go stale) in the credential
 * scope that was current when the chooser opened, and the result gets the connection status.
 */
public final class GmailTokenCallback implements AccountManagerCallback<Bundle>, Action {
    public final MethodResult result;
    public final long nonce;
    /** The credential scope captured when the account chooser opened. */
    public final String clientId;
    public final MainActivity activity;
    public final String account;

    public GmailTokenCallback(MethodResult result, long nonce, String clientId, MainActivity activity, String account) {
        this.result = result;
        this.nonce = nonce;
        this.clientId = clientId;
        this.activity = activity;
        this.account = account;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        // A flow that was cancelled or replaced meanwhile was already answered by whoever ended it.
        if (CloudAccountManager.pendingSetupSecondary != result || CloudAccountManager.setupGeneration != nonce) {
            return;
        }
        CloudAccountManager.pendingSetupSecondary = null;
        String token;
        try {
            token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
        } catch (OperationCanceledException cancelled) {
            CloudAccountManager.pendingSetupKey = null;
            result.error("cancelled", "Google sign-in was cancelled.", null);
            return;
        } catch (Exception failed) {
            token = null;
        }
        if (token == null || token.trim().isEmpty()) {
            CloudAccountManager.pendingSetupKey = null;
            result.error("gmail_setup", "Gmail authorization could not start. Verify Google Cloud Android OAuth setup and Google Play services, or use Prepare in Gmail.", null);
            return;
        }
        // Storing reads and writes the encrypted credentials, so it runs on the activity's I/O
        // thread; call() below answers the result.
        MainActivity.runInBackground(activity, result, this);
    }

    /**
     * Refuses when the active business or account changed while Google was asked, since the
     * connection would otherwise land in another business's credentials.
     */
    @Override
    public Object call() {
        try {
            if (!Equality.areEqual(CredentialStore.resolveScope(CredentialStore.instance, activity), clientId)) {
                throw new IllegalStateException("The active business changed during Google sign-in. Connect Gmail again.");
            }
            CredentialStore.instance.putCredential(activity, "gmail.account", account);
            CredentialStore.instance.putCredential(activity, "gmail.generation", UUID.randomUUID().toString());
            return CloudAccountManager.buildConnectionStatus(activity);
        } finally {
            CloudAccountManager.pendingSetupKey = null;
        }
    }
}
