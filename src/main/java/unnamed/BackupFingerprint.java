package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Access fingerprint a backup scope carries: the signed-in account and the business's access
 * (active business, workspace user, access epoch, role and scope), so a change of any of them
 * between opening and finishing a backup is noticed.
 */
public final class BackupFingerprint {
    public static final BackupFingerprint INSTANCE = new BackupFingerprint();

    private BackupFingerprint() {
    }

    public static String compute(Context context, JSONObject bundle) {
        return CloudAccountManager.getCloudUserId(context) + "|" + Pairs.workspaceAccessKey(bundle);
    }
}
