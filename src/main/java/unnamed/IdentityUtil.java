package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * The current identity and business under the names the shared-intent check uses.
 */
public final class IdentityUtil {
    private IdentityUtil() {
    }

    /** The signed-in cloud user id, or "device"; the same as CloudAccountManager.getCloudUserId. */
    public static String currentIdentity(Context context) {
        return CloudAccountManager.getCloudUserId(context);
    }

    /** The bundle's active business id; the same as CloudAccountManager.getActiveBusinessId. */
    public static String workspaceId(JSONObject bundle) {
        return CloudAccountManager.getActiveBusinessId(bundle);
    }
}
