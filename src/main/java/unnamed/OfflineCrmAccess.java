/*
 * Keeps per-workspace offline CRM access grants in an encrypted JSON store keyed by workspace id,
 * and hands one out only while the cloud session, the grant and the device clocks still agree.
 * getOfflineGrant holds CloudAccountManager.lock, verifies the cloud session from the encrypted
 * app data, then runs validateGrantState and validateIdentity on the stored entry. An entry that
 * fails these checks is deleted from the store. Each check reports failure through requireTrue,
 * and the remove path takes the same lock, so these methods' load, edit and save steps do not
 * interleave with each other.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AtomicFile;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OfflineCrmAccess {
    /**
     * Keys whose values must be present and equal in both the grant and the verified workspace.
     */
    public static final List requiredGrantKeys = ArrayUtils.asList(new String[]{"teamId", "userId", "role", "scope", "accessEpoch", "crmAppendOnly", "capacityReadOnly"});
    public static final Set validRoles = ArraySets.of(new String[]{"admin", "member"});
    public static final Set validScopes = ArraySets.of(new String[]{"own", "edit", "view"});

    /**
     * The name depends only on the digest of str, so equal inputs map to the same file name.
     */
    public static String cacheFileName(String str) throws IOException, NoSuchAlgorithmException {
        return StringFormat.format("offline-crm-", sha256Hex(str), ".bin");
    }

    /**
     * Returns the session credential and workspace as a TeamGrant only if the stored app data
     * names str as the active business, that id is valid, and it is not being reset. A missing
     * file reads as an empty object and reaches the "Connect to verify team access first." error;
     * if CheckFailures.error returns, the caller gets null.
     */
    public static TeamGrant loadSessionIfVerified(Context context, String str) throws JSONException {
        String readEncrypted = LocalDataStore.instance.readEncrypted(context, "crm.bin");
        if (readEncrypted == null) {
            readEncrypted = "{}";
        }
        JSONObject data = new JSONObject(readEncrypted);
        JSONObject settings = data.optJSONObject("settings");
        if (settings != null) {
            JSONObject cloudWorkspace = settings.optJSONObject("cloudWorkspace");
            if (cloudWorkspace != null) {
                boolean verified = false;
                String activeBusinessId = CloudAccountManager.getActiveBusinessId(data);
                if (!(!activeBusinessId.equals(str) || !CloudAccountManager.isValidBusinessId(activeBusinessId) || BusinessResetter.isResetting(activeBusinessId))) {
                    JSONObject currentSettings = data.getJSONObject("settings");
                    // Verification also needs no pending account removal, no session access notice, and a
                    // workspace that matches the stored data.
                    if (!(!KotlinTextUtils.isEmpty(currentSettings.optString("accountRemovalPending")) || ChannelUtils.hasSessionAccessNotice() || !ChannelUtils.isCloudWorkspaceMatch(data))) {
                        verified = true;
                    }
                }
                // Any failed verification condition throws here, before the credential is read.
                requireTrue(verified);
                String credential = CredentialStore.instance.getCredential(context, "cloud.session");
                // With no stored cloud.session credential, the user must sign in again.
                if (credential == null) {
                    CheckFailures.error("Sign in again.");
                    return null;
                }
                return new TeamGrant(new JSONObject(credential), cloudWorkspace);
            }
        }
        CheckFailures.error("Connect to verify team access first.");
        return null;
    }

    /**
     * Digests the UTF-8 bytes and encodes all 32 of them with an empty separator, each through
     * Transform(27). Session digests are compared as strings, so both sides must be produced by
     * this method.
     */
    public static String sha256Hex(String str) throws IOException, NoSuchAlgorithmException {
        MessageDigest instance = MessageDigest.getInstance("SHA-256");
        byte[] bytes = str.getBytes(Charsets.UTF_8);
        return Indent.encodeLimited(instance.digest(bytes), "", new Transform(27), 30);
    }

    public static String getOfflineGrant(Context context, String str, boolean manual) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        String result;
        synchronized (CloudAccountManager.lock) {
            TeamGrant teamGrant = loadSessionIfVerified(context, str);
            JSONObject store = loadOfflineStore(context);
            JSONObject entry = store.optJSONObject(str);
            result = null;
            // With manual set, an entry counts only if it has manualReady true; with no usable
            // entry the result stays null.
            if (entry != null && (!manual || entry.optBoolean("manualReady"))) {
                long currentTimeMillis = System.currentTimeMillis();
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // The boot count is -1 when the setting is absent, and -1 later fails the
                // same-boot check.
                ClockSnapshot clockSnapshot = new ClockSnapshot(Settings.Global.getInt(context.getContentResolver(), "boot_count", -1), currentTimeMillis, elapsedRealtime);
                try {
                    validateGrantState(teamGrant, entry, clockSnapshot);
                } catch (Exception e) {
                    // A grant that no longer validates is dropped from the store
                    store.remove(str);
                    saveOfflineStore(context, store);
                    return null;
                }
                // lastWall only moves forward. It records the latest wall time seen, so a clock
                // later set back below it fails validation.
                if (currentTimeMillis > entry.getLong("lastWall")) {
                    entry.put("lastWall", currentTimeMillis);
                    saveOfflineStore(context, store);
                }
                // Round-trips through a string to get a copy, so the changes below never reach the
                // stored entry.
                JSONObject grant = new JSONObject(entry.getJSONObject("grant").toString());
                if (manual) {
                    // Caps expiry by the time actually elapsed since saving. Example: a one-hour
                    // grant saved ten minutes ago leaves 3000000 ms. If the wall clock reads only
                    // five minutes after issue, now plus remaining is 55 minutes after issue, so
                    // expiresAt moves earlier.
                    long remaining = (readLongField("expiresAt", grant) - readLongField("issuedAt", grant)) - (elapsedRealtime - readLongField("savedElapsed", entry));
                    grant.put("expiresAt", Math.min(readLongField("expiresAt", grant), currentTimeMillis + remaining));
                }
                result = grant.toString();
            }
        }
        return result;
    }

    /**
     * Saves the store only when str had an entry, so removing a missing grant writes nothing.
     */
    public static void removeOfflineGrant(Context context, String str) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        synchronized (CloudAccountManager.lock) {
            JSONObject store = loadOfflineStore(context);
            if (store.remove(str) != null) {
                saveOfflineStore(context, store);
            }
        }
    }

    /**
     * A restore replaces the workspace's records, so the offline grant issued for the old ones is
     * dropped and access must be issued again.
     */
    public static void replaceWorkspaceAccess(Context context, String workspace) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        removeOfflineGrant(context, workspace);
    }

    /**
     * Accepts only Long or Integer values; a missing key or any other type, such as a Double or a
     * String, fails requireTrue.
     */
    public static long readLongField(String str, JSONObject jSONObject) {
        Object opt = jSONObject.opt(str);
        requireTrue(opt instanceof Long ? true : opt instanceof Integer);
        return ((Number) opt).longValue();
    }

    /**
     * A missing store file reads as an empty object.
     */
    public static JSONObject loadOfflineStore(Context context) throws JSONException {
        String readEncrypted = LocalDataStore.instance.readEncrypted(context, "offline-crm-access.bin");
        return new JSONObject(readEncrypted == null ? "{}" : readEncrypted);
    }

    /**
     * If the encrypted write fails, the store file and its AtomicFile backup are deleted before
     * the exception is rethrown.
     */
    public static void saveOfflineStore(Context context, JSONObject jSONObject) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        try {
            LocalDataStore localDataStore = LocalDataStore.instance;
            String serialized = jSONObject.toString();
            localDataStore.writeEncrypted(context, serialized, "offline-crm-access.bin");
        } catch (Exception e) {
            new AtomicFile(new File(context.getFilesDir(), "offline-crm-access.bin")).delete();
            throw e;
        }
    }

    /**
     * Checks the entry's grant against the session and workspace, then the clocks, then that the
     * entry's sessionDigest matches the current access token. It throws through requireTrue on the
     * first failure.
     */
    public static void validateGrantState(TeamGrant teamGrant, JSONObject jSONObject, ClockSnapshot clockSnapshot) throws IOException, NoSuchAlgorithmException, JSONException {
        JSONObject authSession = teamGrant.authSession;
        JSONObject workspace = teamGrant.workspace;
        JSONObject storedGrant = jSONObject.getJSONObject("grant");
        validateIdentity(authSession, workspace, storedGrant);
        JSONObject grant = jSONObject.getJSONObject("grant");
        long savedWall = readLongField("savedWall", jSONObject);
        long savedElapsed = readLongField("savedElapsed", jSONObject);
        long lastWall = readLongField("lastWall", jSONObject);
        // Monotonic time since the entry was saved; it turns negative after a reboot resets the
        // elapsed clock.
        long elapsedTime = clockSnapshot.elapsedTime - savedElapsed;
        int bootCount = clockSnapshot.bootCount;
        // The device must not have rebooted and the wall clock must not have been turned back
        boolean sameBoot = bootCount >= 0 && bootCount == jSONObject.getInt("boot") && elapsedTime >= 0;
        long wallTime = clockSnapshot.wallTime;
        // The wall clock may trail the saved wall time plus elapsed time by at most 60000 ms.
        // Example: for an entry saved at wall time W with 1800000 ms elapsed, the wall time must
        // be at least W + 1740000.
        boolean clockConsistent = sameBoot && wallTime >= savedWall && wallTime >= lastWall && wallTime >= (savedWall + elapsedTime) - 60000;
        // Expiry is checked both by wall time and by issuedAt plus monotonic elapsed time, so it
        // follows elapsed time and not the wall clock alone.
        requireTrue(clockConsistent && wallTime < readLongField("expiresAt", grant) && readLongField("issuedAt", grant) + elapsedTime < readLongField("expiresAt", grant));
        String sessionDigest = jSONObject.getString("sessionDigest");
        String accessToken = authSession.getString("accessToken");
        // Binds the entry to the current session's access token through its digest.
        requireTrue(Intrinsics.areEqual(sessionDigest, sha256Hex(accessToken)));
    }

    /**
     * The user and device must both be active and match the grant. The session must carry no access
     * notice (ChannelUtils.hasAccessNotice).
     */
    public static void validateIdentity(JSONObject session, JSONObject workspace, JSONObject grant) throws JSONException {
        JSONObject user = session.optJSONObject("user");
        JSONObject device = session.optJSONObject("device");
        boolean identityValid = false;
        if (user != null && device != null && !KotlinTextUtils.isEmpty(user.optString("id")) && !KotlinTextUtils.isEmpty(device.optString("id"))
                && Intrinsics.areEqual(user.optString("status"), "active")
                && Intrinsics.areEqual(device.optString("status"), "active")
                && Intrinsics.areEqual(user.optString("id"), grant.optString("userId"))
                && Intrinsics.areEqual(device.optString("id"), grant.optString("deviceId"))
                && !ChannelUtils.hasAccessNotice(session)) {
            JSONObject reviewAccess = session.optJSONObject("reviewAccess");
            // Even with matching active ids, the check fails for an isolated review access, a
            // pending login security requirement, or a device without keyBound set to true.
            identityValid = (reviewAccess == null || !reviewAccess.optBoolean("isolated")) && !session.optBoolean("loginSecurityRequired") && device.optBoolean("keyBound");
        }
        requireTrue(identityValid);
        boolean grantMatches = false;
        // Before its keys are compared with the workspace, the grant must have a listed role and
        // scope, a non-empty teamId and accessEpoch, and real Boolean flags.
        if (validRoles.contains(grant.optString("role")) && validScopes.contains(grant.optString("scope"))
                && !KotlinTextUtils.isEmpty(grant.optString("teamId"))
                && !KotlinTextUtils.isEmpty(grant.optString("accessEpoch"))
                && grant.opt("crmAppendOnly") instanceof Boolean
                && grant.opt("capacityReadOnly") instanceof Boolean) {
            grantMatches = true;
            // Every required key must be present in both objects with equal values
            for (String key : (List<String>) requiredGrantKeys) {
                // Values compare with equals, so an Integer and a Long holding the same number
                // count as different.
                if (!grant.has(key) || !workspace.has(key) || !Intrinsics.areEqual(grant.get(key), workspace.get(key))) {
                    grantMatches = false;
                    break;
                }
            }
        }
        requireTrue(grantMatches);
        long issuedAt = readLongField("issuedAt", grant);
        long expiresAt = readLongField("expiresAt", grant);
        // A grant lasts at most one day and never outlives the session
        requireTrue(issuedAt > 0 && expiresAt > issuedAt && expiresAt - issuedAt <= 86400000L && expiresAt <= readLongField("expiresAt", session));
    }

    /**
     * Every failed check raises the same "Connect to verify team access first." message, so
     * callers cannot tell which check failed.
     */
    public static void requireTrue(boolean z) {
        if (!z) {
            MethodCallHandler.throwIllegalArgumentMessage("Connect to verify team access first.");
        }
    }

    /**
     * Joins the values of eight grant fields, taken through a JsonExtractor over the object, with
     * "|" in this fixed order; reordering the list changes every signature.
     */
    public static String buildGrantSignature(JSONObject jSONObject) {
        return ListUtils.join(ArrayUtils.asList(new String[]{"userId", "teamId", "deviceId", "accessEpoch", "role", "scope", "crmAppendOnly", "capacityReadOnly"}), "|", null, null, new JsonExtractor(jSONObject, 9), 30);
    }
}
