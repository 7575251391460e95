package unnamed;

import android.content.Context;

import com.belnolia.belnolia_crm.MainActivity;

import java.util.Map;

/**
 * Account entry points the activity reads by this name: MARKETING for the feature measurement
 * consent and BUSINESSES for the active business a backup or export is scoped to.
 */
public final class AccountIds {
    public static final AccountIds MARKETING = new AccountIds(0);
    public static final AccountIds BUSINESSES = new AccountIds(1);

    public final int kind;

    public AccountIds(int kind) {
        this.kind = kind;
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
