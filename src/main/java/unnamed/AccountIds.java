package unnamed;

import android.content.Context;

import com.belnolia.belnolia_crm.MainActivity;

import java.util.Map;

/**
 * Account state the activity reads by this name: the pending Google account setup (the chooser
 * result, the chosen connection scope and the request time that a token callback must still match)
 * and two entry points, MARKETING for the feature measurement consent and BUSINESSES for the active
 * business a backup or export is scoped to. DeferredTask also gives this name to a method call, so
 * the class is an ArgumentMap.
 */
public final class AccountIds extends ArgumentMap {
    public static final AccountIds MARKETING = new AccountIds(0);
    public static final AccountIds BUSINESSES = new AccountIds(1);

    public static MethodResult pendingGmailResult;
    public static String gmailClientId;
    public static long gmailRequestTime;
    public static MethodResult gmailAuthResult;

    public AccountIds(int kind) {
        super(kind, false);
    }

    /** The stored consent {enabled, consentVersion, updatedAt, scope}. */
    public Map consentStatus(Context context) {
        return CloudAccountManager.kind7.loadMarketingConsent(context);
    }

    /** Saves a reviewed consent choice and returns the stored one; enabling needs the app open. */
    public Map setConsent(MainActivity activity, Map consent) {
        try {
            return CloudAccountManager.kind7.updateMarketingConsent(activity, consent);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The active business with its access fingerprint, after the account, pending-removal and team
     * administrator checks of currentBackupScope.
     */
    public BackupRequest current(Context context) {
        try {
            BackupScope scope = CloudAccountManager.kind9.currentBackupScope(context);
            return new BackupRequest(scope.workspace, scope.access);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
