package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Maps a saved identity's user id to the entry listCloudIdentities shows: userId, email,
 * displayName, lastUsedAt, whether it is the signed-in account (active) and whether a session is
 * saved for it (signedIn). The saved session itself is never included.
 */
public final class IdentityEntryMapper implements FrameHandler {
    public final JSONObject identities;
    public final String activeUserId;
    public final int kind;

    public IdentityEntryMapper(JSONObject identities, String activeUserId, int kind) {
        this.identities = identities;
        this.activeUserId = activeUserId;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object key) {
        String userId = (String) key;
        JSONObject identity = identities.optJSONObject(userId);
        if (identity == null) {
            identity = new JSONObject();
        }
        Map entry = new LinkedHashMap();
        entry.put("userId", userId);
        entry.put("email", identity.optString("email"));
        entry.put("displayName", identity.optString("displayName"));
        entry.put("lastUsedAt", identity.optLong("lastUsedAt"));
        entry.put("active", userId.equals(activeUserId));
        entry.put("signedIn", !KotlinTextUtils.isBlank(identity.optString("session")));
        return entry;
    }
}
