/*
 * Runs one UI bridge call, chosen by an operation index, when dispatch is called: contact search
 * and creation, offline team-workspace grants and caches, cloud sessions and saved accounts, the
 * local business catalog, message provider settings and the outbox, stored secrets, and a
 * file-name search over saved document folders followed by an import of chosen results. Handlers
 * share state through static locks: CloudAccountManager.kind6 for sessions and workspaces,
 * FollowUpReminders.KIND_3 for the business list, AttachmentImports.lock for folders and handles.
 * An import accepts only the two-minute handles that searchFiles placed in
 * AttachmentImports.releasedFiles. Checked exceptions leave dispatch unchanged through rethrow.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.Settings;

import com.belnolia.belnolia_crm.MainActivity;
import com.belnolia.belnolia_crm.TeamCalendarInvitationJob;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds one request: the final operation field fixes which branch dispatch takes,
 * and the handlers read only request and activity, so nothing carries over from one dispatcher to
 * another.
 */
public final class BridgeDispatcher implements Task {
    /**
     * request.name is read by handlers that serve several method names, such as
     * assistantOrbPreferences and storeSecret; request.arguments is the raw payload, and handlers
     * fall back to Constants.EMPTY_MAP when it is not a Map.
     */
    public final ArgumentMap request;
    /**
     * Serves as the Context for preferences, encrypted files and the content resolver; its
     * appVisible flag gates cases 3, 4 and 5, which refuse to run while the app is not visible.
     */
    public final MainActivity activity;
    /**
     * Values 0 to 28 each have a case in dispatch; any other value, negative ones included,
     * reaches the default branch, which imports files chosen from a search.
     */
    public final int operation;

    /**
     * Only stores the three values; no work happens until dispatch runs.
     */
    public BridgeDispatcher(MainActivity activity, ArgumentMap request, int operation) {
        this.operation = operation;
        this.activity = activity;
        this.request = request;
    }

    /**
     * Case 5. Marks a team workspace's offline entry as manually ready, but only when the
     * encrypted cache for it is already complete and current. It returns false when there is no
     * offline grant or the cache has no data object; otherwise the computed flag goes through
     * OfflineCrmAccess.requireTrue before the offline store is updated, and the method then
     * answers true.
     */
    private final Object confirmWorkspaceReady() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        MainActivity activity = this.activity;
        ArgumentMap request = this.request;
        // When the app is hidden, throwIllegalArgumentMessage receives the reason; the null return
        // after it is reached only if that call returns normally.
        if (activity.appVisible) {
            String workspace = MainActivity.argOrDefault(request, "workspace", "");
            String revision = MainActivity.argOrDefault(request, "revision", "");
            boolean ready;
            // kind6 is held across reading the grant, reading both encrypted files and rewriting
            // the offline store, so handlers that switch sessions or save grants under the same
            // lock cannot interleave with these steps.
            synchronized (CloudAccountManager.kind6) {
                ready = false;
                String offlineGrant = OfflineCrmAccess.getOfflineGrant(activity, workspace, false);
                if (offlineGrant != null) {
                    JSONObject grant = new JSONObject(offlineGrant);
                    LocalDataStore store = LocalDataStore.instance;
                    String crm = store.readEncrypted(activity, "crm.bin");
                    // A missing crm.bin or cache file reads as null and is parsed as an empty
                    // object, so optJSONObject on the cache yields null and the method answers
                    // false instead of failing.
                    JSONObject crmData = new JSONObject(crm == null ? "{}" : crm);
                    String cached = store.readEncrypted(activity, OfflineCrmAccess.cacheFileName(workspace));
                    JSONObject cache = new JSONObject(cached == null ? "{}" : cached);
                    JSONObject data = cache.optJSONObject("data");
                    if (data != null) {
                        // Every condition must hold: the CRM data has no foreign workspace, the
                        // cache was built for this grant's signature, the caller's revision equals
                        // the cached one, and the data says ready with a cursor of 0 or more. A
                        // missing cursor defaults to -1 and fails; a request with revision r1
                        // against a cache at r2 also leaves ready false.
                        if (!CloudAccountManager.hasForeignWorkspace(CloudAccountManager.kind9, crmData)
                                && Equality.areEqual(cache.optString("scope"), OfflineCrmAccess.buildGrantSignature(grant))
                                && Equality.areEqual(cache.optString("revision"), revision)
                                && data.optBoolean("ready")
                                && data.optInt("cursor", -1) >= 0) {
                            ready = true;
                        }
                        OfflineCrmAccess.requireTrue(ready);
                        JSONObject offlineStore = OfflineCrmAccess.loadOfflineStore(activity);
                        // getJSONObject throws JSONException when the offline store has no object
                        // under this workspace key, so the flag is only set on an entry that
                        // already exists.
                        offlineStore.getJSONObject(workspace).put("manualReady", true);
                        OfflineCrmAccess.saveOfflineStore(activity, offlineStore);
                        ready = true;
                    }
                }
            }
            // A Boolean goes back to the bridge; false means neither a grant nor cached data was
            // found and nothing was written.
            return ready;
        }
        MethodCallHandler.throwIllegalArgumentMessage("Open the app to refresh business access.");
        return null;
    }

    /**
     * Case 7. Loads or saves the assistant-orb preference entry of the signed-in cloud user. Only
     * the request name saveAssistantOrbPreferences writes; every name then reads the stored entry
     * back, so a save returns what is now stored. The whole exchange runs under
     * FollowUpReminders.KIND_2.
     */
    private final Object assistantOrbPreferences() throws JSONException {
        Context context = this.activity;
        ArgumentMap request = this.request;
        FollowUpReminders reminders = FollowUpReminders.KIND_2;
        String action = (String) request.name;
        Object arguments = request.arguments;
        Map values = arguments instanceof Map ? (Map) arguments : null;
        if (values == null) {
            values = Constants.EMPTY_MAP;
        }
        Map result;
        synchronized (reminders) {
            String owner = CloudAccountManager.getCloudUserId(context);
            // The caller must name the account it believes is active; a missing or stale owner
            // fails equals and the request is rejected before any read or write, so values meant
            // for one account do not land under another.
            if (!owner.equals(values.get("owner"))) {
                throw new IllegalArgumentException("The active account changed.");
            }
            // Mode 0 is Context.MODE_PRIVATE. The file holds one string per cloud user id, each a
            // JSON object of the accepted keys.
            SharedPreferences prefs = context.getSharedPreferences("assistant-orb", 0);
            if (action.equals("saveAssistantOrbPreferences")) {
                Object saved = values.get("values");
                Map orb = saved instanceof Map ? (Map) saved : null;
                if (orb == null) {
                    throw new IllegalStateException("Missing orb preferences.");
                }
                // The new object replaces the stored entry instead of merging with it, so keys
                // absent from the request, or a last value that is dropped, disappear from
                // storage.
                JSONObject o = new JSONObject();
                // Fractions between 0 and 1.
                for (String key : (List<String>) ArrayUtils.asList(new String[]{"x", "y"})) {
                    Object value = orb.get(key);
                    Number number = value instanceof Number ? (Number) value : null;
                    if (number == null) {
                        continue;
                    }
                    double doubleValue = number.doubleValue();
                    // The negated comparisons also reject NaN, which fails both tests. For example
                    // x = 0.25 is kept, while y = 1.2 or -0.1 throws and nothing is saved.
                    if (!(0.0 <= doubleValue) || !(doubleValue <= 1.0)) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    o.put(key, number.doubleValue());
                }
                // Whole numbers from 0 to 5.
                for (String key : (List<String>) ArrayUtils.asList(new String[]{"chat", "call", "voice", "next"})) {
                    Object value = orb.get(key);
                    Number number = value instanceof Number ? (Number) value : null;
                    if (number == null) {
                        continue;
                    }
                    // A number counts as whole only when its double equals its int conversion: 3.0
                    // is stored as 3, 2.5 fails, and values far outside int range fail because the
                    // conversion changes them.
                    if (number.doubleValue() == number.intValue()) {
                        int intValue = number.intValue();
                        // Accepted values are 0 through 5; 6 or -1 throws and the save is
                        // abandoned.
                        if (intValue >= 0 && intValue < 6) {
                            o.put(key, number.intValue());
                            continue;
                        }
                    }
                    throw new IllegalArgumentException("Failed requirement.");
                }
                Object last = orb.get("last");
                String lastValue = last instanceof String ? (String) last : null;
                // A last value that is not a string or exceeds 40 characters is left out without
                // an error, unlike out-of-range numbers.
                if (lastValue != null && lastValue.length() <= 40) {
                    o.put("last", lastValue);
                }
                // apply writes to disk in the background, but SharedPreferences updates its
                // in-memory copy at once, so the getString below already sees this entry.
                prefs.edit().putString(owner, o.toString()).apply();
            }
            // An owner with no entry yields an empty object, so a first load returns an empty map.
            String stored = prefs.getString(owner, "{}");
            JSONObject json = new JSONObject(stored == null ? "{}" : stored);
            IteratorSequence keys = SequenceUtils.asSequence(json.keys());
            result = new LinkedHashMap<>();
            for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
                Object key = iterator.next();
                // json.get keeps the stored JSON types, so fractions come back as doubles and the
                // whole-number keys as integers.
                result.put(key, json.get((String) key));
            }
        }
        return result;
    }

    /**
     * Case 8. Saves a cloud sign-in as a saved identity and makes it the active session. Under
     * kind6 the parsed session is stored under its userId, foreign workspaces are blocked for that
     * user, the session field goes into the cloud.session credential and SessionStore is
     * refreshed; the assistant runtime is refreshed after the lock is released.
     */
    private final Object storeCloudSession() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        MainActivity activity = this.activity;
        ArgumentMap request = this.request;
        // setCloudSession sends its text under value, every other name under session; a missing
        // argument becomes an empty string for parseCloudSession.
        String session = MainActivity.argOrDefault(request, Equality.areEqual((String) request.name, "setCloudSession") ? "value" : "session", "");
        synchronized (CloudAccountManager.kind6) {
            JSONObject parsed = CloudAccountManager.parseCloudSession(session);
            JSONObject identities = CloudAccountManager.loadCloudIdentities(activity);
            // An existing identity with the same userId is replaced, so signing in again updates
            // the saved account instead of adding a second one.
            identities.put(parsed.getString("userId"), parsed);
            CloudAccountManager.saveCloudIdentities(activity, identities);
            String userId = parsed.getString("userId");
            CloudAccountManager.blockForeignCloudWorkspace(activity, userId);
            String token = parsed.getString("session");
            // The credential receives the session field of the parsed object, not the raw argument
            // text.
            CredentialStore.instance.putCredential(activity, "cloud.session", token);
            SessionStore.refresh(activity);
        }
        // Runs outside kind6 and reads crm.bin again, so the assistant gets the data as it stands
        // after the session change; the method returns null.
        AssistantRuntime.refreshSession(activity, LocalDataStore.instance.readEncrypted(activity, "crm.bin"));
        return null;
    }

    /**
     * Case 9. Switches the installation to a saved cloud account or back to the device. A null
     * userId or device removes the cloud.session credential; any other id needs a saved identity
     * with a non-blank session whose parsed userId matches. Both paths block foreign workspaces
     * for the chosen owner and refresh SessionStore under kind6, then refresh the assistant
     * runtime.
     */
    private final Object switchSavedAccount() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        MainActivity activity = this.activity;
        ArgumentMap request = this.request;
        String userId = (String) request.argument("userId");
        String session;
        synchronized (CloudAccountManager.kind6) {
            session = null;
            if (userId != null && !userId.equals("device")) {
                JSONObject identities = CloudAccountManager.loadCloudIdentities(activity);
                JSONObject identity = identities.optJSONObject(userId);
                if (identity == null) {
                    throw new IllegalStateException("This saved account is no longer available.");
                }
                String saved = identity.optString("session");
                // A blank saved session counts as absent, so the check below asks the user to sign
                // in again instead of parsing it.
                if (!KotlinTextUtils.isBlank(saved)) {
                    session = saved;
                }
                if (session == null) {
                    throw new IllegalStateException("Sign in to this account again.");
                }
                JSONObject parsed = CloudAccountManager.parseCloudSession(session);
                // Guards against an identity entry whose session belongs to another user; when
                // they differ the method throws before anything is written, and the active session
                // stays as it was.
                if (!Equality.areEqual(parsed.getString("userId"), userId)) {
                    throw new IllegalArgumentException("The saved account does not match its session.");
                }
                // The freshly parsed object overwrites the stored identity, so fields derived from
                // the session are refreshed each time the account is selected.
                identities.put(userId, parsed);
                CloudAccountManager.saveCloudIdentities(activity, identities);
                CloudAccountManager.blockForeignCloudWorkspace(activity, userId);
                CredentialStore.instance.putCredential(activity, "cloud.session", session);
                SessionStore.refresh(activity);
            } else {
                // The device path needs no saved identity; it drops the cloud credential, so later
                // reads of the session find none.
                CloudAccountManager.blockForeignCloudWorkspace(activity, "device");
                CredentialStore.instance.removeCredential(activity, "cloud.session");
                SessionStore.refresh(activity);
            }
        }
        AssistantRuntime.refreshSession(activity, LocalDataStore.instance.readEncrypted(activity, "crm.bin"));
        // Switching to a saved account returns that account's stored session text, while switching
        // to the device returns null.
        return session;
    }

    /**
     * Case 10. Deletes a saved cloud account and what is stored for it on this installation. Under
     * the BusinessResetter lock it validates the id, confirms the account is saved or marked as
     * pending removal, and refuses while that account owns the active business. It then calls the
     * per-account cleanup helpers, resets every business and workspace the account owns, removes
     * its credentials and local businesses, and finally drops the identity under kind6. The reply
     * counts cleared workspaces and deleted files.
     */
    private final Object removeSavedAccount() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        MainActivity activity = this.activity;
        ArgumentMap request = this.request;
        BusinessResetter businessResetter = BusinessResetter.INSTANCE;
        String userId = MainActivity.argOrDefault(request, "userId", "");
        Map result;
        synchronized (businessResetter) {
            // Ids are 1 to 100 letters, digits, underscores or hyphens, and device is reserved for
            // the installation itself: u_42 passes, while device and a b are rejected.
            if (userId.equals("device") || !Pattern.compile("[A-Za-z0-9_-]{1,100}").matcher(userId).matches()) {
                throw new IllegalArgumentException("Invalid saved account.");
            }
            String readEncrypted = LocalDataStore.instance.readEncrypted(activity, "crm.bin");
            JSONObject jSONObject = new JSONObject(readEncrypted == null ? "{}" : readEncrypted);
            List businesses = CloudAccountManager.kind6.listBusinesses(activity);
            boolean saved = false;
            for (Object business : businesses) {
                if (Equality.areEqual(((Map) business).get("userId"), userId)) {
                    saved = true;
                    break;
                }
            }
            if (!saved) {
                // An account whose removal was interrupted may still be finished.
                JSONObject pendingSettings = jSONObject.optJSONObject("settings");
                // optString returns an empty string when the marker is absent, and an empty string
                // cannot equal a validated userId, so only an explicit pending marker naming this
                // account lets a removal continue for an account that is no longer listed.
                if (!Equality.areEqual(pendingSettings != null ? pendingSettings.optString("accountRemovalPending") : null, userId)) {
                    throw new IllegalArgumentException("This saved account is no longer available.");
                }
            }
            String activeBusinessId = CloudAccountManager.getActiveBusinessId(jSONObject);
            JSONObject settings = jSONObject.optJSONObject("settings");
            JSONObject cloudWorkspace;
            String activeOwner;
            // When crm.bin has a settings.cloudWorkspace block, its userId names the owner of the
            // active business; without it the personal business maps to device and any other
            // business is resolved through ownerIdOf.
            if (settings == null || (cloudWorkspace = settings.optJSONObject("cloudWorkspace")) == null
                    || (activeOwner = cloudWorkspace.optString("userId")) == null) {
                if (activeBusinessId.equals("personal")) {
                    activeOwner = "device";
                } else {
                    activeOwner = FollowUpReminders.KIND_3.ownerIdOf(activity, activeBusinessId);
                }
            }
            // This check runs before any deletion, so a refused call leaves the account intact;
            // the user has to switch to a business the account does not own first.
            if (activeOwner.equals(userId)) {
                throw new IllegalArgumentException("Switch to the default device business before removing this account.");
            }
            // From here the account's data is torn down in a fixed order while the resetter lock
            // is still held; an exception in any step stops the steps after it.
            AssistantJobs.instance.removeAccountJobs(activity, userId);
            AttachmentImports.removeSources(activity, null, userId, 2);
            // Only the currently signed-in account triggers the accountRemoved notice to the
            // assistant; removing an inactive saved account sends none.
            if (CloudAccountManager.getCloudUserId(activity).equals(userId)) {
                AssistantRuntime.notifyScope("accountRemoved");
            }
            WakeServiceHelper.refresh(activity);
            MediaPreviews.INSTANCE.clearPreviewCache(activity);
            // KIND_7 is held just for the prune, nested inside the resetter lock.
            synchronized (FollowUpReminders.KIND_7) {
                FollowUpReminders.pruneMemoryNamespaces(activity, new ChangeAction(4, userId));
            }
            CloudAccountManager.purchaseIntents.removeUserPurchaseIntents(activity, userId);
            ArrayList localBusinesses = FollowUpReminders.KIND_3.loadLocalBusinesses(activity);
            ArrayList ownedBusinesses = new ArrayList<>();
            // Entries without ownerId default to device and cannot match here, because device was
            // rejected as a userId above.
            for (Object next : localBusinesses) {
                if (Equality.areEqual(((JSONObject) next).optString("ownerId", "device"), userId)) {
                    ownedBusinesses.add(next);
                }
            }
            ArrayList businessIds = new ArrayList<>(CollectionUtils.sizeOf(ownedBusinesses));
            for (Object next : ownedBusinesses) {
                businessIds.add(((JSONObject) next).getString("id"));
            }
            // Workspaces are matched on settings.cloudWorkspace.userId; entries without that block
            // get a null owner and stay out of the list.
            Map workspaces = CloudAccountManager.kind9.loadWorkspaces(activity);
            LinkedHashMap accountWorkspaces = new LinkedHashMap<>();
            for (Map.Entry entry : (Set<Map.Entry>) workspaces.entrySet()) {
                JSONObject workspaceSettings = new JSONObject((String) entry.getValue()).optJSONObject("settings");
                JSONObject workspaceCloud;
                String ownerId;
                if (workspaceSettings != null && (workspaceCloud = workspaceSettings.optJSONObject("cloudWorkspace")) != null) {
                    ownerId = workspaceCloud.optString("userId");
                } else {
                    ownerId = null;
                }
                if (Equality.areEqual(ownerId, userId)) {
                    accountWorkspaces.put(entry.getKey(), entry.getValue());
                }
            }
            // Local business ids come first, then workspace keys, with repeats removed: businesses
            // [local_a] and workspaces {local_a, team_x} give [local_a, team_x]. This list drives
            // both passes below and its size becomes workspacesCleared.
            List accountWorkspaceIds = ListUtils.toList(ListUtils.distinct(ListUtils.plus(businessIds, accountWorkspaces.keySet())));
            // All send checks run in one pass before any reset starts, so every workspace is
            // checked before the first one is changed.
            for (String businessId : (List<String>) accountWorkspaceIds) {
                DeliveryOutbox.instance.ensureNoActiveSend(activity, businessId);
            }
            int filesDeleted = 0;
            for (String businessId : (List<String>) accountWorkspaceIds) {
                // resetBusiness gets this userId as owner, whereas case 13 passes null; its
                // filesDeleted entry must be a Number, and the counts are summed across
                // workspaces.
                Object deleted = businessResetter.resetBusiness(activity, businessId, userId).get("filesDeleted");
                filesDeleted += ((Number) deleted).intValue();
                CloudAccountManager.kind9.deleteWorkspaceFiles(activity, businessId);
            }
            CredentialStore credentialStore = CredentialStore.instance;
            // Credentials stored under the account's own id are removed only after every workspace
            // has been reset.
            credentialStore.removeByName(activity, userId);
            FollowUpReminders.KIND_3.removeBusinessesOwnedBy(activity, userId);
            // kind6 is taken inside the resetter lock here, and the identity list is re-read under
            // it, so an identity saved by another handler in the meantime is kept in the list
            // written back.
            synchronized (CloudAccountManager.kind6) {
                JSONObject cloudIdentities = CloudAccountManager.loadCloudIdentities(activity);
                // If this account is the signed-in one, the installation falls back to the device
                // session before the identity is deleted, so the active session does not point at
                // a removed identity.
                if (CloudAccountManager.getCloudUserId(activity).equals(userId)) {
                    CloudAccountManager.blockForeignCloudWorkspace(activity, "device");
                    credentialStore.removeCredential(activity, "cloud.session");
                }
                cloudIdentities.remove(userId);
                CloudAccountManager.saveCloudIdentities(activity, cloudIdentities);
            }
            // For example, two cleared workspaces holding seven files give {removed: true,
            // workspacesCleared: 2, filesDeleted: 7}.
            result = MapUtils.mapOf(new Pair("removed", Boolean.TRUE),
                    new Pair("workspacesCleared", accountWorkspaceIds.size()),
                    new Pair("filesDeleted", filesDeleted));
        }
        // The assistant is refreshed after the resetter lock is released, with crm.bin as the
        // removal left it.
        AssistantRuntime.refreshSession(activity, LocalDataStore.instance.readEncrypted(activity, "crm.bin"));
        return result;
    }

    /**
     * Case 11. Creates a local business owned by the signed-in cloud account after a recent
     * capacity review in the UI. The request must carry exactly six keys, a name of 1 to 100
     * characters, and the user id and access token the review used; the signed-in session must
     * match them, carry no access notice and have an empty or active status, and no account
     * removal may be pending. Locks nest as kind6, KIND_3, then the credential store.
     */
    private final Object addLocalBusiness() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        MainActivity activity = this.activity;
        ArgumentMap request = this.request;
        FollowUpReminders reminders = FollowUpReminders.KIND_3;
        Object arguments = request.arguments;
        Map values = arguments instanceof Map ? (Map) arguments : null;
        if (values == null) {
            values = Constants.EMPTY_MAP;
        }
        // Refused until the assistant runtime reports ready; the return null is reached only if
        // throwIllegalArgumentMessage returns.
        if (!AssistantRuntime.isReady()) {
            MethodCallHandler.throwIllegalArgumentMessage("Open the business list to add a local business.");
            return null;
        }
        Map result;
        synchronized (CloudAccountManager.kind6) {
            synchronized (reminders) {
                CredentialStore credentialStore = CredentialStore.instance;
                synchronized (credentialStore) {
                    // Only the keys are compared, so all six must be present even when
                    // reviewedLimit is null, and any extra key fails the request.
                    if (!Equality.areEqual(values.keySet(), ArraySets.setOf(new String[]{"name", "expectedUserId", "expectedToken", "reviewedLimit", "capacityVerifiedAt", "capacityExpiresAt"}))) {
                        throw new IllegalArgumentException("Refresh your personal business capacity before adding a business.");
                    }
                    Object nameValue = values.get("name");
                    String name = nameValue instanceof String ? KotlinTextUtils.trim((String) nameValue).toString() : null;
                    if (name == null) {
                        name = "";
                    }
                    int length = name.length();
                    // Lengths count the trimmed name: a name with surrounding spaces around Shop
                    // becomes Shop with length 4, an empty or all-space name fails, and 101
                    // characters fail.
                    if (1 > length || length >= 101) {
                        throw new IllegalArgumentException("Use a business name of 1 to 100 characters.");
                    }
                    Object userValue = values.get("expectedUserId");
                    String expectedUserId = userValue instanceof String ? (String) userValue : null;
                    Object tokenValue = values.get("expectedToken");
                    String expectedToken = tokenValue instanceof String ? (String) tokenValue : null;
                    if (expectedUserId == null || KotlinTextUtils.isBlank(expectedUserId) || expectedToken == null || KotlinTextUtils.isBlank(expectedToken)) {
                        throw new IllegalArgumentException("Sign in and verify your personal plan before adding a local business.");
                    }
                    // A missing cloud.session credential means no one is signed in; the stored
                    // value is parsed as JSON to compare user and token.
                    String credential = credentialStore.getCredential(activity, "cloud.session");
                    if (credential == null) {
                        throw new IllegalStateException("Sign in to verify local business capacity.");
                    }
                    JSONObject cloudSession = new JSONObject(credential);
                    String extractUserId = CloudAccountManager.extractUserId(cloudSession);
                    // Both the user id and the access token must equal those the review used, so a
                    // sign-in change or token refresh between review and add forces a new review.
                    if (!extractUserId.equals(expectedUserId) || !Equality.areEqual(cloudSession.optString("accessToken"), expectedToken)) {
                        throw new IllegalArgumentException("The signed-in account changed. Review its capacity again.");
                    }
                    if (AccountNotices.hasAccessNotice(cloudSession)) {
                        throw new IllegalArgumentException("Resolve the account access notice before adding a business.");
                    }
                    // A session without a user object or status yields the empty string, which is
                    // accepted like active; any other status value is refused.
                    Set allowedStatuses = ArraySets.setOf(new String[]{"", "active"});
                    JSONObject user = cloudSession.optJSONObject("user");
                    String status = user != null ? user.optString("status") : null;
                    if (!allowedStatuses.contains(status == null ? "" : status)) {
                        throw new IllegalArgumentException("Resolve the account access notice before adding a business.");
                    }
                    String readEncrypted = LocalDataStore.instance.readEncrypted(activity, "crm.bin");
                    JSONObject settings = new JSONObject(readEncrypted == null ? "{}" : readEncrypted).optJSONObject("settings");
                    // optString gives an empty string when the marker is absent, so only a
                    // non-blank accountRemovalPending blocks the add.
                    String pending = settings != null ? settings.optString("accountRemovalPending") : null;
                    if (pending != null && !KotlinTextUtils.isBlank(pending)) {
                        throw new IllegalArgumentException("Finish the pending account operation first.");
                    }
                    long now = System.currentTimeMillis();
                    // getLongOrZero yields 0 for absent values, which fails verifiedAt > 0. Worked
                    // example: verifiedAt 1,000, expiresAt 46,000 and now 30,000 pass, since
                    // 29,000 ms have elapsed and the window spans 45,000 ms; expiresAt 46,001
                    // fails with a 45,001 ms span, and now 46,000 fails because expiresAt must lie
                    // ahead of now.
                    long verifiedAt = FollowUpReminders.getLongOrZero("capacityVerifiedAt", values);
                    long expiresAt = FollowUpReminders.getLongOrZero("capacityExpiresAt", values);
                    // The capacity check is only trusted for 45 seconds.
                    if (!(verifiedAt > 0L && verifiedAt <= now && now - verifiedAt <= 45000L && expiresAt > now
                            && 1L <= expiresAt - verifiedAt && expiresAt - verifiedAt < 45001L)) {
                        throw new IllegalArgumentException("The business capacity check expired. Connect and try again.");
                    }
                    int limit;
                    // A null reviewedLimit means 500. Otherwise 1 to 1000 is accepted but capped
                    // at 500: 20 stays 20, 800 becomes 500, and 0 or 1001 throws.
                    if (values.get("reviewedLimit") != null) {
                        long reviewedLimit = FollowUpReminders.getLongOrZero("reviewedLimit", values);
                        if (1L > reviewedLimit || reviewedLimit >= 1001L) {
                            throw new IllegalArgumentException("Invalid reviewed business limit.");
                        }
                        limit = (int) reviewedLimit;
                        if (limit > 500) {
                            limit = 500;
                        }
                    } else {
                        limit = 500;
                    }
                    // Runs before the list is loaded, so anything it adds for this account is
                    // already counted below.
                    reminders.ensureLocalBusinessForAccount(activity, extractUserId);
                    ArrayList localBusinesses = reminders.loadLocalBusinesses(activity);
                    ArrayList ownedBusinesses = new ArrayList<>();
                    for (Object next : localBusinesses) {
                        if (Equality.areEqual(((JSONObject) next).optString("ownerId", "device"), extractUserId)) {
                            ownedBusinesses.add(next);
                        }
                    }
                    // With a limit of 20 and 20 businesses already owned by this account, the add
                    // is refused and the existing businesses stay untouched.
                    if (ownedBusinesses.size() >= limit) {
                        throw new IllegalArgumentException("This installation has reached the current personal plan's local business limit. Existing businesses stay available.");
                    }
                    // A second cap of 500 counts entries across the whole installation, not just
                    // this account.
                    if (FollowUpReminders.countNonDeviceEntries(localBusinesses) >= 500) {
                        throw new IllegalArgumentException("Remove an unused local business before adding another.");
                    }
                    // The id is local_ plus a random UUID, which fits the local_ pattern
                    // syncBusinessCatalog accepts; createdAt is an ISO-8601 instant.
                    JSONObject business = new JSONObject().put("id", "local_" + UUID.randomUUID()).put("name", name).put("ownerId", extractUserId).put("createdAt", Instant.now().toString());
                    long checkedAt = System.currentTimeMillis();
                    // The clock is read again right before saving, so a window that closed while
                    // the lists were loaded still refuses the add, and so does a clock that moved
                    // back before verifiedAt.
                    if (verifiedAt > checkedAt || checkedAt >= expiresAt) {
                        throw new IllegalArgumentException("The business capacity check expired. Connect and try again.");
                    }
                    // The new business is appended after every existing entry, entries of other
                    // accounts included.
                    FollowUpReminders.saveLocalBusinesses(activity, ListUtils.plus(localBusinesses, business));
                    Pair businessPair = new Pair("business", FollowUpReminders.jsonToMap(business));
                    ArrayList updatedOwned = ListUtils.plus(ownedBusinesses, business);
                    ArrayList items = new ArrayList<>(CollectionUtils.sizeOf(updatedOwned));
                    for (Object next : updatedOwned) {
                        items.add(FollowUpReminders.jsonToMap((JSONObject) next));
                    }
                    // The reply holds the new business and this account's updated list in stored
                    // order, with the new one last.
                    result = MapUtils.mapOf(businessPair, new Pair("items", items));
                }
            }
        }
        return result;
    }

    /**
     * Case 12. Applies the UI's edited list of the current account's businesses: names and order
     * come from the request, and this account's businesses missing from it are removed. Each
     * listed id must be personal or local_ plus 1 to 160 letters, digits, underscores or hyphens,
     * must already exist, be owned by the current cloud user and appear once, with a name of 1 to
     * 120 characters. Businesses of other owners and the account's default business are kept.
     */
    private final Object syncBusinessCatalog() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        MainActivity activity = this.activity;
        ArgumentMap request = this.request;
        FollowUpReminders reminders = FollowUpReminders.KIND_3;
        List list = (List) request.argument("items");
        if (list == null) {
            list = EmptyCollections.EMPTY_LIST;
        }
        synchronized (reminders) {
            String cloudUserId = CloudAccountManager.getCloudUserId(activity);
            ArrayList loadLocalBusinesses = reminders.loadLocalBusinesses(activity);
            int capacity = MapUtils.mapCapacity(CollectionUtils.sizeOf(loadLocalBusinesses));
            // Sized for the current list with at least 16 slots; insertion order keeps the stored
            // order for the unlisted entries appended later.
            LinkedHashMap businessesById = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
            for (Object next : loadLocalBusinesses) {
                businessesById.put(((JSONObject) next).getString("id"), next);
            }
            Set linkedHashSet = new LinkedHashSet<>();
            ArrayList updated = new ArrayList<>();
            for (Object next : list) {
                Map map = (Map) next;
                Object idValue = map.get("id");
                String id = idValue != null ? idValue.toString() : null;
                if (id == null) {
                    id = "";
                }
                Object nameValue = map.get("name");
                String name = null;
                if (nameValue != null) {
                    String text = nameValue.toString();
                    if (text != null) {
                        name = KotlinTextUtils.trim(text).toString();
                    }
                }
                if (name == null) {
                    name = "";
                }
                if (!id.equals("personal")) {
                    Pattern compile = Pattern.compile("local_[A-Za-z0-9_-]{1,160}");
                    if (!compile.matcher(id).matches()) {
                        throw new IllegalArgumentException("Invalid local business identifier.");
                    }
                }
                // add returns false for a repeated id, so a duplicate fails the same test as a
                // name outside 1 to 120 characters; two entries with id local_a are rejected.
                if (!linkedHashSet.add(id) || 1 > name.length() || name.length() >= 121) {
                    throw new IllegalArgumentException("Use a unique business and a name of 1\u2013120 characters.");
                }
                // Only existing businesses can be renamed or reordered; an unknown id is refused
                // because creating one goes through case 11 and its capacity check.
                JSONObject jSONObject = (JSONObject) businessesById.get(id);
                if (jSONObject == null) {
                    throw new IllegalStateException("Adding a local business requires a fresh personal capacity check.");
                }
                // Stored entries without ownerId count as device, so a personal entry with no
                // stored owner passes here only while the current user is device.
                String optString = jSONObject.optString("ownerId", "device");
                if (!Equality.areEqual(optString, cloudUserId)) {
                    throw new IllegalArgumentException("This local business belongs to another saved account.");
                }
                JSONObject put = new JSONObject().put("id", id).put("name", name);
                // The personal entry's owner is written as device whatever its stored value;
                // createdAt is copied so an edit keeps the original time, and becomes empty when
                // none was stored.
                if (id.equals("personal")) {
                    optString = "device";
                }
                updated.add(put.put("ownerId", optString).put("createdAt", jSONObject.optString("createdAt")));
            }
            // Listed entries keep the request's order; an unlisted personal entry goes to the
            // front.
            if (!linkedHashSet.contains("personal")) {
                updated.add(0, MapUtils.getOrNull(businessesById, "personal"));
            }
            // Each remaining stored entry is either kept, appended after the listed ones in stored
            // order, or removed by the branch below.
            for (Map.Entry entry : (Set<Map.Entry>) businessesById.entrySet()) {
                String key = (String) entry.getKey();
                JSONObject value = (JSONObject) entry.getValue();
                if (Equality.areEqual(key, "personal") || linkedHashSet.contains(key)) {
                    continue;
                }
                // Businesses left out of the list are removed, except the account's default one.
                if (Equality.areEqual(value.optString("ownerId", "device"), cloudUserId)
                        && !Equality.areEqual(key, cloudUserId.equals("device") ? "personal" : "local_account_".concat(cloudUserId))) {
                    // Reaching this branch means the current user owns the business and it is not
                    // that user's default, which is personal for device and local_account_ plus
                    // the user id otherwise; for user u42 that is local_account_u42.
                    CloudAccountManager cloudAccountManager = CloudAccountManager.kind9;
                    String readEncrypted = LocalDataStore.instance.readEncrypted(activity, "crm.bin");
                    // The business open in crm.bin cannot be removed; the user has to switch away
                    // first.
                    if (CloudAccountManager.getActiveBusinessId(new JSONObject(readEncrypted == null ? "{}" : readEncrypted)).equals(key)) {
                        throw new IllegalArgumentException("Switch businesses before removing the active business.");
                    }
                    String readWorkspace = cloudAccountManager.readWorkspace(activity, key);
                    JSONObject workspace = readWorkspace != null ? new JSONObject(readWorkspace) : null;
                    if (workspace != null) {
                        JSONObject optJSONObject = workspace.optJSONObject("settings");
                        boolean cleared = false;
                        // A stored workspace counts as cleared only when nativeResetComplete is
                        // true and clients, notes, followUps, activities, media and templates are
                        // all absent or empty; a business with no stored workspace skips both
                        // checks.
                        if (optJSONObject != null && optJSONObject.optBoolean("nativeResetComplete")) {
                            cleared = true;
                            for (String section : (List<String>) ArrayUtils.asList(new String[]{"clients", "notes", "followUps", "activities", "media", "templates"})) {
                                JSONArray optJSONArray = workspace.optJSONArray(section);
                                if (optJSONArray != null && optJSONArray.length() != 0) {
                                    cleared = false;
                                    break;
                                }
                            }
                        }
                        if (!cleared) {
                            throw new IllegalArgumentException("Reset this business before removing it from the device catalog.");
                        }
                    }
                    // Leftover settings must use only these keys, with whatsappApp absent or set
                    // to ask; any other key or value refuses the removal with a request to reset
                    // again.
                    Set allowedSettings = ArraySets.setOf(new String[]{"nativeResetComplete", "knowledgeAutoInstallDisabled", "appLock", "appLockGraceSeconds", "whatsappApp", "allowScreenshots", "themeMode", "uiLanguage", "localBusinessId", "localBusinessName"});
                    JSONObject workspaceSettings = workspace != null ? workspace.optJSONObject("settings") : null;
                    if (workspaceSettings != null) {
                        Iterator keys = SequenceUtils.asSequence(workspaceSettings.keys()).iterator();
                        boolean onlyAllowed = true;
                        while (keys.hasNext()) {
                            if (!allowedSettings.contains((String) keys.next())) {
                                onlyAllowed = false;
                                break;
                            }
                        }
                        if (!onlyAllowed || !Equality.areEqual(workspaceSettings.optString("whatsappApp", "ask"), "ask")) {
                            throw new IllegalArgumentException("Reset this business again before removing its saved settings.");
                        }
                    }
                    String readCleanup = LocalDataStore.instance.readEncrypted(activity, "pending-local-cleanup.bin");
                    // A non-empty array under this business id in pending-local-cleanup.bin
                    // refuses the removal.
                    JSONArray pendingFiles = new JSONObject(readCleanup == null ? "{}" : readCleanup).optJSONArray(key);
                    if (pendingFiles != null && pendingFiles.length() != 0) {
                        throw new IllegalArgumentException("Reset this business again to finish removing its private files.");
                    }
                    // Files are deleted as each business passes its checks, while the catalog is
                    // written once after the loop; the removed entry is simply not copied into
                    // updated.
                    CloudAccountManager.kind9.deleteWorkspaceFiles(activity, key);
                    continue;
                }
                updated.add(value);
            }
            // The new list replaces the stored one in a single save.
            FollowUpReminders.saveLocalBusinesses(activity, updated);
        }
        // Reloaded after the lock is released, so the reply reflects what was saved.
        return FollowUpReminders.KIND_3.loadOwnedBusinesses(activity);
    }

    /**
     * Case 14. Reopens a stored business: after ensureActiveAccount for the id under kind6, the
     * stored workspace is read and applied only when its own active business id equals the
     * requested one. Returns the workspace JSON text, or null when none is stored, in which case
     * nothing is applied.
     */
    private final Object reloadBusiness() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        MainActivity activity = this.activity;
        ArgumentMap request = this.request;
        CloudAccountManager kind9 = CloudAccountManager.kind9;
        String id = MainActivity.argOrDefault(request, "id", "");
        String readWorkspace;
        synchronized (CloudAccountManager.kind6) {
            FollowUpReminders.KIND_3.ensureActiveAccount(activity, id);
            readWorkspace = kind9.readWorkspace(activity, id);
            if (readWorkspace != null) {
                String activeBusinessId = CloudAccountManager.getActiveBusinessId(new JSONObject(readWorkspace));
                if (activeBusinessId.equals(id)) {
                    CloudAccountManager.applyActiveBusiness(activity, readWorkspace);
                } else {
                    throw new IllegalArgumentException("The saved business does not match.");
                }
            }
        }
        return readWorkspace;
    }

    /**
     * Case 15. Replaces a business's stored workspace with the JSON from the request. The JSON's
     * active business id must equal the requested id; the data is applied as the active business
     * first and then saved under that id, both under kind6. Returns null.
     */
    private final Object replaceBusiness() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        MainActivity activity = this.activity;
        ArgumentMap request = this.request;
        CloudAccountManager kind9 = CloudAccountManager.kind9;
        String str2 = MainActivity.argOrDefault(request, "id", "");
        String str = MainActivity.argOrDefault(request, "json", "");
        synchronized (CloudAccountManager.kind6) {
            if (CloudAccountManager.getActiveBusinessId(new JSONObject(str)).equals(str2)) {
                CloudAccountManager.applyActiveBusiness(activity, str);
                kind9.saveWorkspace(activity, str2, str);
            } else {
                throw new IllegalArgumentException("The selected business changed.");
            }
        }
        return null;
    }

    /**
     * Case 17. Stores the client id and tenant under the outlook provider key. The client id must
     * be a GUID of 8-4-4-4-12 hexadecimal digits; a blank tenant becomes common, and a tenant must
     * be 1 to 120 letters, digits, dots or hyphens. Under kind10 the provider's connection is
     * reset, the config written and the connection status built; interrupted sends are then
     * recovered and the status returned.
     */
    private final Object saveOutlookConfig() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        MainActivity activity = this.activity;
        ArgumentMap request = this.request;
        DeliveryOutbox outbox = DeliveryOutbox.instance;
        Object argumentsArg = request.arguments;
        Map values = argumentsArg instanceof Map ? (Map) argumentsArg : null;
        if (values == null) {
            values = Constants.EMPTY_MAP;
        }
        CloudAccountManager providers = CloudAccountManager.kind10;
        Map status;
        synchronized (providers) {
            Object clientValue = values.get("clientId");
            String clientId;
            String clientText;
            if (clientValue != null && (clientText = clientValue.toString()) != null) {
                clientId = KotlinTextUtils.trim(clientText).toString();
            } else {
                clientId = null;
            }
            if (clientId == null) {
                clientId = "";
            }
            Object tenantValue = values.get("tenant");
            String tenant = null;
            if (tenantValue != null) {
                String tenantText = tenantValue.toString();
                if (tenantText != null) {
                    tenant = KotlinTextUtils.trim(tenantText).toString();
                }
            }
            if (tenant == null) {
                tenant = "";
            }
            // The value was trimmed above, so whitespace-only input also ends up as common.
            if (KotlinTextUtils.isBlank(tenant)) {
                tenant = "common";
            }
            Pattern compile = Pattern.compile("[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}");
            if (!compile.matcher(clientId).matches()) {
                throw new IllegalArgumentException("Enter the Application (client) ID from your Microsoft Entra public-client app registration.");
            }
            if (!Pattern.compile("[a-zA-Z0-9.-]{1,120}").matcher(tenant).matches()) {
                throw new IllegalArgumentException("Enter common, consumers, organizations, a tenant ID or tenant domain.");
            }
            providers.resetProviderConnection(activity, "outlook");
            CredentialStore.instance.putCredential(activity, "outlook.config", new JSONObject().put("clientId", clientId).put("tenant", tenant).toString());
            status = CloudAccountManager.buildConnectionStatus(activity);
        }
        // Recovery runs after kind10 is released.
        outbox.recoverInterruptedSends(activity);
        return status;
    }

    /**
     * Case 18. Validates and stores the messaging provider settings and access token under kind10.
     * The token must be 20 to 8192 characters without whitespace; phoneId 5 to 40 digits;
     * apiVersion v, 1 to 3 digits, a dot and 1 to 2 digits, such as v19.0; templateName 1 to 512
     * lowercase letters, digits or underscores; language two or three lowercase letters with an
     * optional underscore and two capitals, such as en or pt_BR.
     */
    private final Object saveWhatsAppConfig() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        MainActivity activity = this.activity;
        ArgumentMap request = this.request;
        Object argumentsArg = request.arguments;
        Map values = argumentsArg instanceof Map ? (Map) argumentsArg : null;
        if (values == null) {
            values = Constants.EMPTY_MAP;
        }
        CloudAccountManager providers = CloudAccountManager.kind10;
        Map status;
        synchronized (providers) {
            String token = trimmedOrEmpty(values.get("token"));
            String phoneId = trimmedOrEmpty(values.get("phoneId"));
            String apiVersion = trimmedOrEmpty(values.get("apiVersion"));
            String templateName = trimmedOrEmpty(values.get("templateName"));
            String language = trimmedOrEmpty(values.get("language"));
            // headerType is not trimmed like the other fields, so an image value with a leading
            // space fails the list check; null or blank becomes none.
            Object headerValue = values.get("headerType");
            String headerType = headerValue != null ? headerValue.toString() : null;
            if (headerType == null) {
                headerType = "";
            }
            if (KotlinTextUtils.isBlank(headerType)) {
                headerType = "none";
            }
            // Checks run in order and the first failure throws, so nothing is stored unless every
            // field passes.
            if (!(20 <= token.length() && token.length() < 8193)) {
                throw new IllegalArgumentException("Enter your own WhatsApp Business Platform access token.");
            }
            for (int i = 0; i < token.length(); i++) {
                if (RangeUtils.isWhitespace(token.charAt(i))) {
                    throw new IllegalArgumentException("Enter your own WhatsApp Business Platform access token.");
                }
            }
            if (!Pattern.compile("[0-9]{5,40}").matcher(phoneId).matches()) {
                throw new IllegalArgumentException("Enter the sender Phone Number ID from Meta, not the phone number itself.");
            } else if (!Pattern.compile("v[0-9]{1,3}\\.[0-9]{1,2}").matcher(apiVersion).matches()) {
                throw new IllegalArgumentException("Enter the supported Graph API version shown in your Meta app dashboard (for example v26.0).");
            } else if (!Pattern.compile("[a-z0-9_]{1,512}").matcher(templateName).matches() || !Pattern.compile("[a-z]{2,3}(_[A-Z]{2})?").matcher(language).matches()) {
                throw new IllegalArgumentException("Enter the approved template name and language code.");
            } else if (!ArrayUtils.asList(new String[]{"none", "image", "video", "document"}).contains(headerType)) {
                throw new IllegalArgumentException("Choose a supported template header type.");
            }
            CredentialStore store = CredentialStore.instance;
            // The config is saved with verified false, so each save starts unverified; the token
            // is kept in its own credential apart from the config.
            store.putCredential(activity, "whatsapp.config", new JSONObject().put("phoneId", phoneId).put("apiVersion", apiVersion).put("templateName", templateName).put("language", language).put("headerType", headerType).put("verified", false).toString());
            store.putCredential(activity, "whatsapp.token", token);
            // A new random generation value is written on every save, giving each stored config a
            // distinct marker.
            store.putCredential(activity, "whatsapp.generation", UUID.randomUUID().toString());
            status = CloudAccountManager.buildConnectionStatus(activity);
        }
        DeliveryOutbox.instance.recoverInterruptedSends(activity);
        return status;
    }

    /**
     * Turns any value into trimmed text: null gives an empty string, 123 with surrounding spaces
     * gives 123, and a number such as 42 gives 42.
     */
    private static String trimmedOrEmpty(Object value) {
        String text;
        String trimmed;
        if (value != null && (text = value.toString()) != null) {
            trimmed = KotlinTextUtils.trim(text).toString();
        } else {
            trimmed = null;
        }
        return trimmed == null ? "" : trimmed;
    }

    /**
     * Case 20. Builds an outbox entry from the request with buildSendPayload's flag false, then
     * sends it at once through executeQueuedSend with default options and returns that result.
     * Case 21 calls the same builder with true and returns the entry's view without sending.
     */
    private final Object prepareMessage() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        DeliveryOutbox outbox = DeliveryOutbox.instance;
        Object argumentsArg = this.request.arguments;
        Map values = argumentsArg instanceof Map ? (Map) argumentsArg : null;
        Map map = values == null ? Constants.EMPTY_MAP : values;
        MainActivity activity = this.activity;
        String str = outbox.buildSendPayload(activity, map, false).getString("id");
        return outbox.executeQueuedSend(activity, str, new DefaultOptions());
    }

    /**
     * Case 22. Cancels a queued outbox item by id under the outbox lock. A missing id throws, and
     * an item already sending is refused because it can no longer be recalled. Only a queued item
     * changes: it becomes cancelled with an error text and timestamp, the outbox is saved and its
     * alarm cancelled. Items in any other status stay as they are.
     */
    private final Object cancelOutboxItem() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        MainActivity activity = this.activity;
        ArgumentMap request = this.request;
        DeliveryOutbox outbox = DeliveryOutbox.instance;
        String id = MainActivity.argOrDefault(request, "id", "");
        synchronized (outbox) {
            ArrayList items = DeliveryOutbox.loadOutbox(activity);
            JSONObject jSONObject = null;
            for (Object next : items) {
                if (Equality.areEqual(((JSONObject) next).optString("id"), id)) {
                    jSONObject = (JSONObject) next;
                    break;
                }
            }
            if (jSONObject == null) {
                throw new IllegalStateException("Outbox item not found.");
            } else if (Equality.areEqual(jSONObject.optString("status"), "sending")) {
                throw new IllegalArgumentException("This send has already started and cannot be recalled. Check the provider Sent folder.");
            } else {
                if (Equality.areEqual(jSONObject.optString("status"), "queued")) {
                    jSONObject.put("status", "cancelled").put("error", "Cancelled by you.").put("updatedAt", System.currentTimeMillis());
                    DeliveryOutbox.saveOutbox(activity, items);
                    DeliveryOutbox.cancelAlarm(activity, id);
                }
                // The view built here is discarded; the caller receives null in both the cancelled
                // and unchanged cases.
                DeliveryOutbox.toOutboxView(jSONObject);
                return null;
            }
        }
    }

    /**
     * Case 23. A missing links argument is passed on as an empty list, and
     * ContactsHelper.openLinks produces the reply.
     */
    private final Object openLinks() {
        MainActivity activity = this.activity;
        ArgumentMap request = this.request;
        List arg = (List) request.argument("links");
        if (arg == null) arg = EmptyCollections.EMPTY_LIST;
        return ContactsHelper.openLinks(activity, arg);
    }

    /**
     * Case 24. Passes the request name and arguments to AssistantBridge.resolveSecret and returns
     * its result. For setSecret or deleteSecret on a key starting with assistant.voiceIdentity.,
     * the wake service is refreshed and voiceProfileChanged is emitted with that key; this runs
     * only after resolveSecret returned, so a call that threw emits no event.
     */
    private final Object storeSecret() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        Object res;
        MainActivity activity = this.activity;
        ArgumentMap request = this.request;
        String action = (String) request.name;
        Map values = request.arguments instanceof Map ? (Map) request.arguments : null;
        if (values == null) values = Constants.EMPTY_MAP;
        res = AssistantBridge.resolveSecret(activity, action, values);
        Set secretActions = ArraySets.setOf(new String[]{"setSecret", "deleteSecret"});
        if (secretActions.contains((String) request.name) && MainActivity.argOrDefault(request, "key", "").startsWith("assistant.voiceIdentity.")) {
            WakeServiceHelper.refresh(activity);
            Map payload = Collections.singletonMap("key", MainActivity.argOrDefault(request, "key", ""));
            AssistantRuntime.emit2("voiceProfileChanged", payload);
        }
        return res;
    }

    /**
     * Case 25. Hands the path argument, empty when absent, to AudioPreparer.prepareAudio and
     * returns its result.
     */
    private final Object readFileContent() throws IOException, JSONException {
        AudioPreparer audio = AudioPreparer.INSTANCE;
        return audio.prepareAudio(this.activity, MainActivity.argOrDefault(this.request, "path", ""));
    }

    /**
     * Case 26. Lists the saved folders of the current import session as id and name pairs. The
     * session is read before the lock and verified again inside it, so a session that changed in
     * between is checked before the store is read. searchScope file_names matches searchFiles,
     * which compares display names only.
     */
    private final Object listSearchSources() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        MainActivity activity = this.activity;
        ArgumentMap request = this.request;
        Object obj2 = request.arguments;
        Map values = obj2 instanceof Map ? (Map) obj2 : null;
        ImportScope scope = AttachmentImports.readSession(activity, values == null ? Constants.EMPTY_MAP : values);
        Map result;
        synchronized (AttachmentImports.lock) {
            AttachmentImports.verifySession(activity, scope);
            ArrayList readJsonArray = AttachmentImports.readJsonArray("sources", AttachmentImports.loadStore(activity));
            ArrayList matching = new ArrayList<>();
            for (Object next : readJsonArray) {
                if (AttachmentImports.matchesSession((JSONObject) next, scope)) {
                    matching.add(next);
                }
            }
            ArrayList mutableList = new ArrayList<>(CollectionUtils.sizeOf(matching));
            for (Object next : matching) {
                JSONObject source = (JSONObject) next;
                mutableList.add(MapUtils.mapOf(new Pair("id", source.getString("id")), new Pair("name", source.getString("name"))));
            }
            result = MapUtils.mapOf(new Pair("sources", mutableList), new Pair("searchScope", "file_names"));
        }
        return result;
    }

    /**
     * Case 27. Searches the session's saved folders for file names containing the query, walking
     * each folder tree breadth first through the document provider. Each match gets a random
     * handle kept in AttachmentImports.releasedFiles for two minutes, which the default branch
     * later imports, while the document URI stays on the native side. The walk stops at 5 seconds,
     * 2000 rows or 50 matches, and matches from folders whose read permission vanished during the
     * walk are dropped.
     */
    private final Object searchFiles() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        try {
            Context activity = this.activity;
            ArgumentMap request = this.request;
            Object obj2 = request.arguments;
            Map values = obj2 instanceof Map ? (Map) obj2 : null;
            if (values == null) {
                values = Constants.EMPTY_MAP;
            }
            ImportScope scope = AttachmentImports.readSession(activity, values);
            Object queryValue = values.get("query");
            String str = queryValue instanceof String ? (String) queryValue : null;
            String trimmed = str != null ? KotlinTextUtils.trim(str).toString() : null;
            String query = trimmed == null ? "" : trimmed;
            Object typeValue = values.get("fileType");
            String str2 = typeValue instanceof String ? (String) typeValue : null;
            String fileType = str2 == null ? "all" : str2;
            // The query is trimmed and must be 1 to 120 characters with no control characters;
            // fileType defaults to all when missing or not a string and must be one of five
            // values. All three failures share one message.
            if (!(1 <= query.length() && query.length() < 121)) {
                MethodCallHandler.throwIllegalArgumentMessage("Enter a file name to search.");
                return null;
            }
            for (int i = 0; i < query.length(); i++) {
                if (Character.isISOControl(query.charAt(i))) {
                    MethodCallHandler.throwIllegalArgumentMessage("Enter a file name to search.");
                    return null;
                }
            }
            if (!ArraySets.setOf(new String[]{"all", "image", "document", "audio", "video"}).contains(fileType)) {
                MethodCallHandler.throwIllegalArgumentMessage("Enter a file name to search.");
                return null;
            }
            ArrayList sources;
            // Sources are copied under the lock and walked outside it, so provider queries run
            // without holding the lock; verifySession is repeated during the walk instead.
            synchronized (AttachmentImports.lock) {
                ArrayList readJsonArray = AttachmentImports.readJsonArray("sources", AttachmentImports.loadStore(activity));
                sources = new ArrayList<>();
                for (Object next : readJsonArray) {
                    if (AttachmentImports.matchesSession((JSONObject) next, scope)) {
                        sources.add(next);
                    }
                }
            }
            ArrayList accumulator = new ArrayList<>();
            // The walk stops after 5 seconds, 2000 rows or 50 matches.
            long deadline = SystemClock.elapsedRealtime() + 5000L;
            // Column order fixes the cursor indexes used below: 0 id, 1 name, 2 MIME type, 3 size,
            // 4 last modified.
            String[] projection = {"document_id", "_display_name", "mime_type", "_size", "last_modified"};
            // visited counts rows across every source, so the 2000-row limit covers the whole
            // search rather than each folder.
            int visited = 0;
            boolean truncated = false;
            sourceLoop:
            for (Object item : sources) {
                JSONObject source = (JSONObject) item;
                AttachmentImports.verifySession(activity, scope);
                Uri treeUri = Uri.parse(source.getString("uri"));
                // Sources whose persisted permission is gone are skipped without an error.
                if (!AttachmentImports.hasPersistedPermission(activity, treeUri)) {
                    continue;
                }
                WorkQueue queue = new WorkQueue();
                // Each source starts from its tree's root document at depth 0; folders are
                // appended at the back and taken from the front, giving a breadth-first walk.
                queue.addLast(new Pair(DocumentsContract.getTreeDocumentId(treeUri), 0));
                Set visitedIds = new LinkedHashSet<>();
                while (!queue.isEmpty()) {
                    // Checked before each folder listing; hitting any limit ends the walk over all
                    // sources through the sourceLoop label and marks the result truncated.
                    if (visited >= 2000 || accumulator.size() >= 50 || SystemClock.elapsedRealtime() > deadline) {
                        truncated = true;
                        break sourceLoop;
                    }
                    Pair next = (Pair) queue.removeFirst();
                    String parentId = (String) next.first;
                    int depth = ((Number) next.second).intValue();
                    // visitedIds belongs to one source and keeps a folder reached twice from being
                    // listed twice.
                    if (!visitedIds.add(parentId)) {
                        continue;
                    }
                    // The session is checked again before each listing, so a session change is
                    // noticed in the middle of the walk.
                    AttachmentImports.verifySession(activity, scope);
                    try (Cursor cursor = activity.getContentResolver().query(
                            DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentId), projection, null, null, null)) {
                        if (cursor == null) {
                            continue;
                        }
                        while (cursor.moveToNext()) {
                            // The 2001st row stops the listing; this break only leaves the cursor
                            // loop, and the check before the next folder, or at the next source,
                            // then ends the whole walk.
                            if (++visited > 2000 || accumulator.size() >= 50 || SystemClock.elapsedRealtime() > deadline) {
                                truncated = true;
                                break;
                            }
                            String documentId = cursor.getString(0);
                            // Rows without an id cannot be opened again later and are skipped.
                            if (documentId == null) {
                                continue;
                            }
                            String displayName = cursor.getString(1);
                            // A missing display name falls back to Document before sanitizing; the
                            // sanitized name is what gets matched, returned and compared again at
                            // import.
                            if (displayName == null) {
                                displayName = "Document";
                            }
                            String sanitized = AttachmentImports.sanitizeFileName(displayName);
                            String reportedMime = cursor.getString(2);
                            // Folders are queued, not matched, so a folder's own name is not a
                            // hit. The root is depth 0; a folder found at depth 7 is queued at 8
                            // and still listed, but folders found inside it only set truncated.
                            if (Equality.areEqual(reportedMime, "vnd.android.document/directory")) {
                                // Folders deeper than eight levels are skipped.
                                if (depth < 8) {
                                    queue.addLast(new Pair(documentId, depth + 1));
                                } else {
                                    truncated = true;
                                }
                                continue;
                            }
                            // Files whose MIME type cannot be resolved from the name and the
                            // reported type are left out.
                            String mime = AttachmentImports.resolveMimeType(sanitized, reportedMime);
                            if (mime == null) {
                                continue;
                            }
                            // Anything not image, audio or video counts as document, for example
                            // application/pdf or text/plain.
                            String kind = mime.startsWith("image/") ? "image"
                                    : mime.startsWith("audio/") ? "audio"
                                    : mime.startsWith("video/") ? "video"
                                    : "document";
                            // Matching is a case-insensitive substring test on the sanitized name:
                            // query inv matches Invoice-2.pdf, and a fileType other than all must
                            // equal the derived kind.
                            if (!KotlinTextUtils.contains(sanitized, query, true) || !(fileType.equals("all") || fileType.equals(kind))) {
                                continue;
                            }
                            // A negative size and a modified time of 0 or less are treated as
                            // unknown and left out of the reply.
                            Long size = null;
                            if (!cursor.isNull(3)) {
                                long rawSize = cursor.getLong(3);
                                if (rawSize >= 0L) {
                                    size = rawSize;
                                }
                            }
                            Long modifiedAt = null;
                            if (!cursor.isNull(4)) {
                                long rawModified = cursor.getLong(4);
                                if (rawModified > 0L) {
                                    modifiedAt = rawModified;
                                }
                            }
                            // This metadata is stored with the handle and has to match the file
                            // again at import time.
                            FileMeta meta = new FileMeta(sanitized, mime, size, modifiedAt);
                            // Only the random handle crosses to the caller; the document URI stays
                            // in releasedFiles.
                            String handle = UUID.randomUUID().toString();
                            Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
                            // The lock is taken once per match, and the session is verified again
                            // before the handle is stored.
                            synchronized (AttachmentImports.lock) {
                                AttachmentImports.verifySession(activity, scope);
                                LinkedHashMap releasedFiles = AttachmentImports.releasedFiles;
                                // Expired handles are dropped and the oldest is evicted at 500 entries.
                                Iterator iterator = releasedFiles.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry entry = (Map.Entry) iterator.next();
                                    // Expired entries are purged first, measured on
                                    // elapsedRealtime, which wall-clock changes do not affect.
                                    if (((CachedFile) entry.getValue()).expiresAt < SystemClock.elapsedRealtime()) {
                                        iterator.remove();
                                    }
                                }
                                // The map keeps insertion order, so the first key is the oldest
                                // handle: with 500 live handles the oldest is evicted before the
                                // new one goes in, holding the table at 500.
                                if (releasedFiles.size() >= 500) {
                                    releasedFiles.remove(ListUtils.first(releasedFiles.keySet()));
                                }
                                String sourceId = source.getString("id");
                                // 120000 ms gives each handle two minutes to be imported.
                                long expiresAt = SystemClock.elapsedRealtime() + 120000L;
                                releasedFiles.put(handle, new CachedFile(scope, sourceId, documentUri, meta, expiresAt));
                            }
                            // size and modifiedAt appear only when known.
                            OrderedMap orderedMap = new OrderedMap(8);
                            orderedMap.put("handle", handle);
                            orderedMap.put("sourceId", source.getString("id"));
                            orderedMap.put("sourceName", source.getString("name"));
                            orderedMap.put("name", sanitized);
                            orderedMap.put("mime", mime);
                            if (size != null) {
                                orderedMap.put("size", size.longValue());
                            }
                            if (modifiedAt != null) {
                                orderedMap.put("modifiedAt", modifiedAt.longValue());
                            }
                            accumulator.add(MapUtils.toMap(orderedMap));
                        }
                    } catch (SecurityException ex) {
                        // A folder whose access was revoked mid-walk throws SecurityException; the
                        // session is rechecked and the walk moves on to the next queued folder.
                        AttachmentImports.verifySession(activity, scope);
                    }
                }
            }
            Set liveSourceIds;
            // Persisted read permissions are read again after the walk, so a folder revoked during
            // the search no longer counts.
            synchronized (AttachmentImports.lock) {
                AttachmentImports.verifySession(activity, scope);
                List<UriPermission> permissions = activity.getContentResolver().getPersistedUriPermissions();
                ArrayList readable = new ArrayList<>();
                for (UriPermission permission : permissions) {
                    if (permission.isReadPermission()) {
                        readable.add(permission);
                    }
                }
                ArrayList grantedUris = new ArrayList<>(CollectionUtils.sizeOf(readable));
                for (Object permission : readable) {
                    grantedUris.add(((UriPermission) permission).getUri().toString());
                }
                Set grantedUriSet = ListUtils.toSet(grantedUris);
                ArrayList storedSources = AttachmentImports.readJsonArray("sources", AttachmentImports.loadStore(activity));
                ArrayList grantedSources = new ArrayList<>();
                for (Object next : storedSources) {
                    JSONObject source = (JSONObject) next;
                    // A source stays live only when it belongs to this session and its URI string
                    // exactly matches a persisted read grant.
                    if (AttachmentImports.matchesSession(source, scope) && grantedUriSet.contains(source.optString("uri"))) {
                        grantedSources.add(next);
                    }
                }
                ArrayList ids = new ArrayList<>(CollectionUtils.sizeOf(grantedSources));
                for (Object next : grantedSources) {
                    ids.add(((JSONObject) next).getString("id"));
                }
                liveSourceIds = ListUtils.toSet(ids);
            }
            // Results from folders whose permission was revoked meanwhile are dropped.
            ArrayList items = new ArrayList<>();
            for (Object next : accumulator) {
                Object sourceId = ((Map) next).get("sourceId");
                // A match survives only if its sourceId is in the live set.
                if (liveSourceIds.contains(sourceId instanceof String ? (String) sourceId : null)) {
                    items.add(next);
                }
            }
            // truncated is true when any limit was hit or a folder was too deep, telling the
            // caller that the list may be partial.
            return MapUtils.mapOf(new Pair("items", items), new Pair("truncated", Boolean.valueOf(truncated)), new Pair("searchScope", "file_names"));
        } catch (Throwable thrown) {
            // Checked exceptions from the walk and the JSON calls leave unchanged through rethrow.
            throw rethrow(thrown);
        }
    }

    /**
     * Removes one saved folder from the session. Its unused search handles are dropped, so they
     * can no longer be imported. A missing sourceId is reported through CheckFailures.error and returns
     * null.
     */
    private final Object removeSearchSource() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        MainActivity activity = this.activity;
        ArgumentMap request = this.request;
        Object obj2 = request.arguments;
        Map values = obj2 instanceof Map ? (Map) obj2 : null;
        Map map = values == null ? Constants.EMPTY_MAP : values;
        ImportScope scope = AttachmentImports.readSession(activity, map);
        Object sourceValue = map.get("sourceId");
        String str = sourceValue instanceof String ? (String) sourceValue : null;
        if (str == null) {
            CheckFailures.error("Choose a saved folder.");
            return null;
        }
        synchronized (AttachmentImports.lock) {
            AttachmentImports.verifySession(activity, scope);
            JSONObject loadStore = AttachmentImports.loadStore(activity);
            ArrayList sources = AttachmentImports.readJsonArray("sources", loadStore);
            JSONObject removed = null;
            for (Object next : sources) {
                JSONObject source = (JSONObject) next;
                if (!Equality.areEqual(source.optString("id"), str)) {
                    continue;
                }
                // The id must match and the entry must belong to this session; an entry with the
                // same id in another session is passed over.
                if (AttachmentImports.matchesSession(source, scope)) {
                    removed = source;
                    break;
                }
            }
            if (removed == null) {
                throw new IllegalStateException("This folder is no longer available.");
            }
            ArrayList remaining = new ArrayList<>();
            for (Object next : sources) {
                // Entries are compared by identity, so only the object found above is dropped even
                // if ids repeat.
                if ((JSONObject) next != removed) {
                    remaining.add(next);
                }
            }
            loadStore.put("sources", new JSONArray(remaining));
            AttachmentImports.saveStore(activity, loadStore);
            Iterator iterator = AttachmentImports.releasedFiles.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (((CachedFile) entry.getValue()).sourceId.equals(str)) {
                    iterator.remove();
                }
            }
            // The store is saved and the handles purged before releaseUnusedPermissions receives
            // the removed entry and the remaining list.
            AttachmentImports.releaseUnusedPermissions(activity, ArrayUtils.listOf(removed), remaining);
        }
        Map result = Collections.singletonMap("removed", Boolean.TRUE);
        return result;
    }

    /**
     * Runs the handler chosen by operation. Cases 0 to 4, 6, 13, 16, 19, 21 and the default are
     * handled inline, the rest by private methods; everything is wrapped so checked exceptions
     * leave through rethrow although dispatch declares none.
     */
    @Override
    public final Object dispatch() {
        try {
            switch (this.operation) {
                case 0: {
                    MainActivity activity = this.activity;
                    ArgumentMap request = this.request;
                    String query = MainActivity.argOrDefault(request, "query", "");
                    // Case 0 searches contacts with the query text; a missing limit means 100, and
                    // the value must arrive as an Integer.
                    Integer limit = (Integer) request.argument("limit");
                    return ContactsHelper.searchContacts(limit != null ? limit.intValue() : 100, activity, query);
                }
                // Case 1. Creates a contact in a writable contact account and returns its details.
                // The name is required, the chosen account name and type must appear in
                // getContactAccounts, and phone, email and organization rows are added only when
                // they have text. All rows go in one applyBatch call.
                case 1: {
                    Context context = this.activity;
                    ArgumentMap request = this.request;
                    Object arguments = request.arguments;
                    Map values = arguments instanceof Map ? (Map) arguments : null;
                    if (values == null) {
                        values = Constants.EMPTY_MAP;
                    }
                    // The same type value 2 is written to the data2 column of both the phone and
                    // the email row.
                    Integer typeValue = 2;
                    String name = ContactsHelper.getTrimmedValue("name", values);
                    if (name.length() > 0) {
                        String accountName = ContactsHelper.getTrimmedValue("accountName", values);
                        String accountType = ContactsHelper.getTrimmedValue("accountType", values);
                        ArrayList contactAccounts = ContactsHelper.getContactAccounts(context);
                        boolean available = false;
                        for (Object next : contactAccounts) {
                            Map account = (Map) next;
                            if (Equality.areEqual(account.get("name"), accountName) && Equality.areEqual(account.get("type"), accountType)) {
                                available = true;
                                break;
                            }
                        }
                        if (available) {
                            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                            // Empty account fields are stored as null on the raw contact; the raw
                            // contact insert comes first so the data rows follow it in the same
                            // batch.
                            operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                                    .withValue("account_name", accountName.length() == 0 ? null : accountName)
                                    .withValue("account_type", accountType.length() == 0 ? null : accountType).build());
                            ContactsHelper.addDataOperation(operations, "vnd.android.cursor.item/name", Collections.singletonMap("data1", name));
                            String phone = ContactsHelper.getTrimmedValue("phone", values);
                            if (phone.length() <= 0) {
                                phone = null;
                            }
                            if (phone != null) {
                                ContactsHelper.addDataOperation(operations, "vnd.android.cursor.item/phone_v2",
                                        MapUtils.mapOf(new Pair("data1", phone), new Pair("data2", typeValue)));
                            }
                            String email = ContactsHelper.getTrimmedValue("email", values);
                            if (email.length() <= 0) {
                                email = null;
                            }
                            if (email != null) {
                                ContactsHelper.addDataOperation(operations, "vnd.android.cursor.item/email_v2",
                                        MapUtils.mapOf(new Pair("data1", email), new Pair("data2", typeValue)));
                            }
                            String company = ContactsHelper.getTrimmedValue("company", values);
                            String jobTitle = ContactsHelper.getTrimmedValue("jobTitle", values);
                            if (company.length() > 0 || jobTitle.length() > 0) {
                                ContactsHelper.addDataOperation(operations, "vnd.android.cursor.item/organization",
                                        MapUtils.mapOf(new Pair("data1", company), new Pair("data4", jobTitle), new Pair("data2", 1)));
                            }
                            // The batch goes to the contacts authority as one call; the first
                            // result belongs to the raw contact insert.
                            ContentProviderResult[] results = context.getContentResolver().applyBatch("com.android.contacts", operations);
                            if (results.length == 0) {
                                throw new NoSuchElementException("Array is empty.");
                            }
                            Uri uri = results[0].uri;
                            // The id parsed from the raw contact URI is looked up again; when no
                            // details come back the contact still exists, so CheckFailures.error
                            // tells the user to find it instead of creating another.
                            Map contact = (Map) ListUtils.firstOrNull(ContactsHelper.queryContactDetails(context, ArrayUtils.listOf(ContentUris.parseId(uri)), 1));
                            if (contact != null) {
                                return contact;
                            }
                            CheckFailures.error("The contact was created, but could not be linked yet. Find it in Phone contacts before creating another.");
                            return null;
                        }
                        MethodCallHandler.throwIllegalArgumentMessage("That contact account is no longer available for writing. Choose another account.");
                    } else {
                        MethodCallHandler.throwIllegalArgumentMessage("Enter a contact name first.");
                    }
                    return null;
                }
                // Case 2. Saves the CRM JSON under kind6 and applies it as the active business,
                // then does follow-up work that cannot undo the save: recovering interrupted
                // sends, scheduling or cancelling the team invitation job, and applying saved
                // security settings on the UI thread.
                case 2: {
                    MainActivity activity = this.activity;
                    String json = MainActivity.argOrDefault(this.request, "json", "");
                    synchronized (CloudAccountManager.kind6) {
                        CloudAccountManager.applyActiveBusiness(activity, json);
                        LocalDataStore.saveCrmData(activity, json);
                    }
                    try {
                        DeliveryOutbox.instance.recoverInterruptedSends(activity);
                    } catch (Exception exception) {
                        // Interrupted sends are retried on a later update.
                    }
                    try {
                        JobScheduler scheduler = activity.getSystemService(JobScheduler.class);
                        Identity identity = AppHelpers.loadCloudSession(activity);
                        if (identity != null) {
                            String workspace = identity.workspace;
                            // The invitation job runs only with a cloud session and notifications
                            // enabled; otherwise it is cancelled and the inbox notification
                            // cleared.
                            if (AppHelpers.isNotificationsEnabled(activity)) {
                                SharedPreferences inbox = activity.getSharedPreferences("team_calendar_inbox", 0);
                                // A different workspace starts with a cleared invitation inbox.
                                if (!Equality.areEqual(inbox.getString("workspace", null), workspace)) {
                                    AppHelpers.clearInboxNotification(activity);
                                    inbox.edit().putString("workspace", workspace).apply();
                                }
                                // A job that is already pending is left alone, so each save does
                                // not replace it and restart its period.
                                if (scheduler.getPendingJob(278302) == null) {
                                    // The job needs a network connection, repeats every 900000 ms,
                                    // which is 15 minutes, and is persisted across reboots.
                                    scheduler.schedule(new JobInfo.Builder(278302, new ComponentName(activity, TeamCalendarInvitationJob.class))
                                            .setRequiredNetworkType(1).setPeriodic(900000L).setPersisted(true).build());
                                }
                            } else {
                                scheduler.cancel(278302);
                                AppHelpers.clearInboxNotification(activity);
                            }
                        } else {
                            scheduler.cancel(278302);
                            AppHelpers.clearInboxNotification(activity);
                        }
                    } catch (Throwable ignored) {
                        // Scheduling the invitation check is best effort.
                    }
                    // Runs after the save and the scheduling, on the UI thread, with the same
                    // JSON; case 2 returns null.
                    activity.runOnUiThread(new ApplySavedSecurityTask(activity, json, 1));
                    return null;
                }
                // Case 3. Saves an offline access grant for a team workspace while the app is
                // visible. Under kind6 the session for the workspace must be verified and match
                // the given token and team id, and the old grant is removed and saved. A new grant
                // is stored only when the team carries offlineAccess with matching epoch and
                // membership, no foreign workspace is open, the identity validates, the boot count
                // is readable and the grant is fresh. Returns true when a grant was stored.
                case 3: {
                    MainActivity activity = this.activity;
                    ArgumentMap request = this.request;
                    if (activity.appVisible) {
                        String workspace = MainActivity.argOrDefault(request, "workspace", "");
                        String token = MainActivity.argOrDefault(request, "token", "");
                        String team = MainActivity.argOrDefault(request, "team", "");
                        boolean saved = false;
                        synchronized (CloudAccountManager.kind6) {
                            TeamGrant approved = OfflineCrmAccess.loadSessionIfVerified(activity, workspace);
                            JSONObject teamData = new JSONObject(team);
                            JSONObject offlineStore = OfflineCrmAccess.loadOfflineStore(activity);
                            // The token must equal the verified session's access token and the
                            // team id its teamId before anything is changed.
                            OfflineCrmAccess.requireTrue(Equality.areEqual(approved.user.getString("accessToken"), token)
                                    && Equality.areEqual(teamData.optString("id"), approved.team.optString("teamId")));
                            // The old grant is removed and saved before the new one is checked, so
                            // a team without offlineAccess ends with no grant and a false reply.
                            offlineStore.remove(workspace);
                            OfflineCrmAccess.saveOfflineStore(activity, offlineStore);
                            JSONObject offlineAccess = teamData.optJSONObject("offlineAccess");
                            if (offlineAccess != null) {
                                JSONObject membership = teamData.getJSONObject("membership");
                                boolean matches = false;
                                // accessEpoch must agree, and each of role, scope,
                                // capacityReadOnly and crmAppendOnly must be present in membership
                                // with the same value in offlineAccess.
                                if (Equality.areEqual(teamData.getString("accessEpoch"), offlineAccess.optString("accessEpoch"))) {
                                    matches = true;
                                    for (String key : (List<String>) ArrayUtils.asList(new String[]{"role", "scope", "capacityReadOnly", "crmAppendOnly"})) {
                                        if (!membership.has(key) || !Equality.areEqual(membership.get(key), offlineAccess.opt(key))) {
                                            matches = false;
                                            break;
                                        }
                                    }
                                }
                                OfflineCrmAccess.requireTrue(matches);
                                String crm = LocalDataStore.instance.readEncrypted(activity, "crm.bin");
                                OfflineCrmAccess.requireTrue(!CloudAccountManager.hasForeignWorkspace(CloudAccountManager.kind9, new JSONObject(crm == null ? "{}" : crm)));
                                OfflineCrmAccess.validateIdentity(approved.user, approved.team, offlineAccess);
                                // Worked window: with now at 1,000,000 ms, issuedAt must lie
                                // between 940,000 and 1,060,000 and expiresAt above 1,000,000.
                                long now = System.currentTimeMillis();
                                long elapsed = SystemClock.elapsedRealtime();
                                // boot_count is read from Settings.Global with -1 when
                                // unavailable, and a negative value fails the check below.
                                int bootCount = Settings.Global.getInt(activity.getContentResolver(), "boot_count", -1);
                                // The grant must be issued within a minute of now and not yet expired.
                                OfflineCrmAccess.requireTrue(bootCount >= 0
                                        && OfflineCrmAccess.readLongField("issuedAt", offlineAccess) <= now + 60000L
                                        && OfflineCrmAccess.readLongField("issuedAt", offlineAccess) >= now - 60000L
                                        && now < OfflineCrmAccess.readLongField("expiresAt", offlineAccess));
                                // Only a SHA-256 hex digest of the token is stored; savedWall,
                                // lastWall, savedElapsed and boot record the wall clock,
                                // elapsedRealtime and boot count at save time, and manualReady
                                // starts false until case 5 sets it.
                                offlineStore.put(workspace, new JSONObject().put("grant", offlineAccess)
                                        .put("sessionDigest", OfflineCrmAccess.sha256Hex(token))
                                        .put("manualReady", false).put("savedWall", now)
                                        .put("lastWall", now).put("savedElapsed", elapsed)
                                        .put("boot", bootCount));
                                OfflineCrmAccess.saveOfflineStore(activity, offlineStore);
                                saved = true;
                            }
                        }
                        return saved;
                    }
                    MethodCallHandler.throwIllegalArgumentMessage("Open the app to refresh business access.");
                    return null;
                }
                // Case 4. Reads and optionally replaces the encrypted cache of a team workspace
                // under its offline grant. Online calls need no foreign workspace; offline calls
                // need the absence of a validated internet connection. A cache built for another
                // grant signature is reset behind requireTrue(online). When next is given, it must
                // name the current revision and fit in 16,777,216 UTF-8 bytes, and it becomes the
                // new data under a fresh revision. Returns grant, revision and data as JSON text,
                // or null without a grant.
                case 4: {
                    MainActivity activity = this.activity;
                    ArgumentMap request = this.request;
                    if (activity.appVisible) {
                        String workspace = MainActivity.argOrDefault(request, "workspace", "");
                        boolean online = Equality.areEqual(request.argument("online"), Boolean.TRUE);
                        String revision = (String) request.argument("revision");
                        String next = (String) request.argument("next");
                        String result = null;
                        synchronized (CloudAccountManager.kind6) {
                            // getOfflineGrant receives true for offline calls and false for online
                            // ones.
                            String offlineGrant = OfflineCrmAccess.getOfflineGrant(activity, workspace, !online);
                            if (offlineGrant != null) {
                                JSONObject grant = new JSONObject(offlineGrant);
                                LocalDataStore baseData = LocalDataStore.instance;
                                String crm = baseData.readEncrypted(activity, "crm.bin");
                                JSONObject crmData = new JSONObject(crm == null ? "{}" : crm);
                                if (online) {
                                    OfflineCrmAccess.requireTrue(!CloudAccountManager.hasForeignWorkspace(CloudAccountManager.kind9, crmData));
                                } else {
                                    // Offline access is only allowed without a validated internet connection.
                                    ConnectivityManager manager = (ConnectivityManager) activity.getSystemService("connectivity");
                                    // The active network counts as online only when it has both
                                    // capabilities tested below; a null capability object, as with
                                    // no active network, counts as offline.
                                    NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
                                    OfflineCrmAccess.requireTrue(!(networkCapabilities != null && networkCapabilities.hasCapability(12)
                                            && networkCapabilities.hasCapability(16)));
                                }
                                String cacheFileName = OfflineCrmAccess.cacheFileName(workspace);
                                String encrypted = baseData.readEncrypted(activity, cacheFileName);
                                JSONObject cache = new JSONObject(encrypted == null ? "{}" : encrypted);
                                String scope = OfflineCrmAccess.buildGrantSignature(grant);
                                // A scope that differs from buildGrantSignature's result for the
                                // current grant means the cached data belongs to another grant.
                                if (!Equality.areEqual(cache.optString("scope"), scope)) {
                                    // Pending changes of the old scope are kept aside before the cache is reset.
                                    JSONArray pending = null;
                                    JSONObject oldData = cache.optJSONObject("data");
                                    if (oldData != null) {
                                        pending = oldData.optJSONArray("pending");
                                    }
                                    // Non-empty pending changes move into held under the SHA-256
                                    // of the old scope, so they survive the reset beside any held
                                    // items already there.
                                    if (pending != null && pending.length() > 0) {
                                        JSONObject held = cache.optJSONObject("held");
                                        if (held == null) {
                                            held = new JSONObject();
                                        }
                                        held.put(OfflineCrmAccess.sha256Hex(cache.optString("scope")), pending);
                                        cache.put("held", held);
                                    }
                                    OfflineCrmAccess.requireTrue(online);
                                    // The reset gives a new random revision and empty data and is
                                    // written at once, so callers holding the old revision fail
                                    // their next write.
                                    cache.put("scope", scope).put("revision", UUID.randomUUID().toString()).put("data", new JSONObject());
                                    baseData.writeEncrypted(activity, cache.toString(), cacheFileName);
                                }
                                JSONObject data = cache.getJSONObject("data");
                                if (next != null) {
                                    boolean valid = true;
                                    // A write must name the revision it read: reading r1, then
                                    // another write producing r2, makes a later write with r1
                                    // invalid. The size limit is 16 MiB of UTF-8.
                                    if (Equality.areEqual(revision, cache.getString("revision"))) {
                                        byte[] bytes = next.getBytes(TextEncoding.UTF_8);
                                        if (bytes.length > 16777216) {
                                            valid = false;
                                        }
                                    } else {
                                        valid = false;
                                    }
                                    OfflineCrmAccess.requireTrue(valid);
                                    JSONObject incoming = new JSONObject(next);
                                    if (!online) {
                                        // Offline writes go through SyncValidator.applyChanges
                                        // with the current data and grant; online writes skip it.
                                        SyncValidator.applyChanges(data, incoming, grant);
                                    }
                                    if (online) {
                                        // Online writes move held operations into the cache's held
                                        // map under the SHA-256 of scope, a bar and operationId,
                                        // so one operation within a scope keeps one key, and the
                                        // stored data keeps an empty held array.
                                        JSONArray heldItems = incoming.optJSONArray("held");
                                        if (heldItems != null && heldItems.length() > 0) {
                                            JSONObject held = cache.optJSONObject("held");
                                            if (held == null) {
                                                held = new JSONObject();
                                            }
                                            int length = heldItems.length();
                                            for (int i = 0; i < length; i++) {
                                                JSONObject operation = heldItems.getJSONObject(i);
                                                held.put(OfflineCrmAccess.sha256Hex(scope + "|" + operation.getString("operationId")), operation);
                                            }
                                            cache.put("held", held);
                                            incoming.put("held", new JSONArray());
                                        }
                                    }
                                    // Every accepted write gets a new random revision and replaces
                                    // the whole data object with incoming.
                                    cache.put("revision", UUID.randomUUID().toString()).put("data", incoming);
                                    baseData.writeEncrypted(activity, cache.toString(), cacheFileName);
                                }
                                // The reply reports the revision after any write, so the caller's
                                // next write must use it.
                                result = new JSONObject().put("grant", grant)
                                        .put("revision", cache.getString("revision"))
                                        .put("data", cache.getJSONObject("data")).toString();
                            }
                        }
                        return result;
                    }
                    MethodCallHandler.throwIllegalArgumentMessage("Open the app to check team access.");
                    return null;
                }
                case 5:
                    return confirmWorkspaceReady();
                // Case 6. Removes the workspace's offline grant and reports true.
                case 6: {
                    MainActivity activity = this.activity;
                    ArgumentMap request = this.request;
                    OfflineCrmAccess.removeOfflineGrant(activity, MainActivity.argOrDefault(request, "workspace", ""));
                    return Boolean.TRUE;
                }
                case 7:
                    return assistantOrbPreferences();
                case 8:
                    return storeCloudSession();
                case 9:
                    return switchSavedAccount();
                case 10:
                    return removeSavedAccount();
                case 11:
                    return addLocalBusiness();
                case 12:
                    return syncBusinessCatalog();
                // Case 13. Resets a business with no owner id, unlike account removal which passes
                // the account's id, then refreshes the assistant with the current crm.bin.
                case 13: {
                    MainActivity activity = this.activity;
                    ArgumentMap request = this.request;
                    Map result = BusinessResetter.INSTANCE.resetBusiness(activity, MainActivity.argOrDefault(request, "id", ""), null);
                    AssistantRuntime.refreshSession(activity, LocalDataStore.instance.readEncrypted(activity, "crm.bin"));
                    return result;
                }
                case 14:
                    return reloadBusiness();
                case 15:
                    return replaceBusiness();
                // Case 16. Previews a follow-up message for a connected provider without queuing
                // it. The view starts with the payload fingerprint, then nine payload fields in
                // fixed order, and payload.get throws if any is missing. Attachments are reduced
                // to id, name, MIME type and size, and a template object is copied key by key when
                // present.
                case 16: {
                    MainActivity activity = this.activity;
                    ArgumentMap request = this.request;
                    Object arguments = request.arguments;
                    Map values = arguments instanceof Map ? (Map) arguments : null;
                    if (values == null) {
                        values = Constants.EMPTY_MAP;
                    }
                    Object providerValue = values.get("provider");
                    String provider = providerValue != null ? providerValue.toString() : null;
                    if (provider == null) {
                        provider = "";
                    }
                    // An empty provider name is passed to isProviderConnected as it is; an
                    // unconnected provider gets the message to connect it first.
                    if (CloudAccountManager.isProviderConnected(activity, provider)) {
                        Object followUpValue = values.get("followUpId");
                        String followUpId = null;
                        if (followUpValue != null) {
                            followUpId = followUpValue.toString();
                        }
                        if (followUpId == null) {
                            followUpId = "";
                        }
                        JSONObject payload = DeliveryOutbox.prepareFollowUpMessage(activity, followUpId, provider, false);
                        LinkedHashMap view = new LinkedHashMap<>(MapUtils.mapCapacity(1));
                        MapUtils.putPairs(view, new Pair[]{new Pair("fingerprint", DeliveryOutbox.fingerprintOf(payload))});
                        for (String key : (List<String>) ArrayUtils.asList(new String[]{"followUpId", "clientId", "clientName",
                                "provider", "title", "to", "subject", "message", "dueAt"})) {
                            view.put(key, payload.get(key));
                        }
                        Iterable attachmentItems = DeliveryOutbox.jsonObjects(payload.getJSONArray("attachments"));
                        ArrayList attachments = new ArrayList<>(CollectionUtils.sizeOf(attachmentItems));
                        for (Object next : attachmentItems) {
                            JSONObject attachment = (JSONObject) next;
                            attachments.add(MapUtils.mapOf(new Pair("id", attachment.getString("id")),
                                    new Pair("name", attachment.getString("name")),
                                    new Pair("mime", attachment.getString("mime")),
                                    new Pair("size", attachment.getLong("size"))));
                        }
                        view.put("attachments", attachments);
                        JSONObject template = payload.optJSONObject("template");
                        if (template != null) {
                            IteratorSequence keys = SequenceUtils.asSequence(template.keys());
                            Map templateValues = new LinkedHashMap<>();
                            for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
                                Object key = iterator.next();
                                templateValues.put(key, template.get((String) key));
                            }
                            view.put("template", templateValues);
                        }
                        return view;
                    }
                    MethodCallHandler.throwIllegalArgumentMessage("Connect or configure this provider in Connections first, or prepare the message in the installed app.");
                    return null;
                }
                case 17:
                    return saveOutlookConfig();
                case 18:
                    return saveWhatsAppConfig();
                // Case 19. Resets one provider's connection by name, then recovers interrupted
                // sends; returns null.
                case 19: {
                    MainActivity activity = this.activity;
                    ArgumentMap request = this.request;
                    DeliveryOutbox outbox = DeliveryOutbox.instance;
                    String provider = MainActivity.argOrDefault(request, "provider", "");
                    CloudAccountManager.kind10.resetProviderConnection(activity, provider);
                    outbox.recoverInterruptedSends(activity);
                    return null;
                }
                case 20:
                    return prepareMessage();
                // Case 21. Builds the outbox entry with buildSendPayload's flag true and returns
                // its view; unlike case 20 nothing is sent here.
                case 21: {
                    MainActivity activity = this.activity;
                    ArgumentMap request = this.request;
                    DeliveryOutbox outbox = DeliveryOutbox.instance;
                    Object arguments = request.arguments;
                    Map values = arguments instanceof Map ? (Map) arguments : null;
                    if (values == null) {
                        values = Constants.EMPTY_MAP;
                    }
                    return DeliveryOutbox.toOutboxView(outbox.buildSendPayload(activity, values, true));
                }
                case 22:
                    return cancelOutboxItem();
                case 23:
                    return openLinks();
                case 24:
                    return storeSecret();
                case 25:
                    return readFileContent();
                case 26:
                    return listSearchSources();
                case 27:
                    return searchFiles();
                case 28:
                    return removeSearchSource();
                // Default branch. Imports files picked from searchFiles results by handle. The
                // handles must be distinct strings, at least one and at most limits.count; each
                // must still be in releasedFiles, belong to this session and be unexpired, and its
                // folder grant must be persisted with the same authority as the file. Current
                // metadata must equal the search-time values before the URIs go to importFiles.
                default: {
                    MainActivity activity = this.activity;
                    ArgumentMap request = this.request;
                    Object arguments = request.arguments;
                    Map values = arguments instanceof Map ? (Map) arguments : null;
                    if (values == null) {
                        values = Constants.EMPTY_MAP;
                    }
                    ImportScope scope = AttachmentImports.readSession(activity, values);
                    ImportLimits limits = AttachmentImports.parseImportLimits(values);
                    Object handlesValue = values.get("handles");
                    List handles = handlesValue instanceof List ? (List) handlesValue : null;
                    if (handles == null) {
                        CheckFailures.error("Select files from the search results.");
                        return null;
                    }
                    // For limits.count 5, handles [a, b, a] fail as duplicates, six handles fail
                    // the count, and an empty list fails too.
                    boolean valid = !handles.isEmpty() && handles.size() <= limits.count && handles.size() == ListUtils.toSet(handles).size();
                    if (valid) {
                        for (Object handle : handles) {
                            if (!(handle instanceof String)) {
                                valid = false;
                                break;
                            }
                        }
                    }
                    if (!valid) {
                        CheckFailures.error(Messages.format(limits.count, "Choose no more than ", " distinct files."));
                        return null;
                    }
                    ArrayList files;
                    synchronized (AttachmentImports.lock) {
                        files = new ArrayList<>(CollectionUtils.sizeOf(handles));
                        for (Object handle : handles) {
                            // Lookup happens under the lock, and any missing handle, whether
                            // evicted or purged after expiry, stops the whole import before any
                            // file is read.
                            CachedFile file = (CachedFile) AttachmentImports.releasedFiles.get(handle);
                            if (file == null) {
                                throw new IllegalStateException("Search again before importing these files.");
                            }
                            files.add(file);
                        }
                    }
                    LinkedHashMap foldersByDocument = new LinkedHashMap<>();
                    for (Object item : files) {
                        CachedFile file = (CachedFile) item;
                        // Expiry is checked again here because purging happens only during
                        // searches; a handle from another session is refused the same way.
                        if (!file.scope.equals(scope) || file.expiresAt <= SystemClock.elapsedRealtime()) {
                            MethodCallHandler.throwIllegalArgumentMessage("Search again before importing these files.");
                            return null;
                        }
                        // The folder URI is read from the current source store through
                        // findFolderGrant, not from the cached entry.
                        Uri folderUri = Uri.parse(AttachmentImports.findFolderGrant(activity, scope, file.sourceId).getString("uri"));
                        if (!AttachmentImports.hasPersistedPermission(activity, folderUri)
                                || !Equality.areEqual(file.uri.getAuthority(), folderUri.getAuthority())) {
                            MethodCallHandler.throwIllegalArgumentMessage("This folder permission changed. Choose the folder again.");
                            return null;
                        }
                        // foldersByDocument maps each document URI to its source id and folder URI
                        // for the import callback.
                        foldersByDocument.put(file.uri, new Pair(file.sourceId, folderUri));
                        // The file must still look exactly as it did in the search results.
                        FileMeta current = AttachmentImports.readFileMeta(activity, file.uri);
                        if (!(current.name.equals(file.meta.name) && current.mime.equals(file.meta.mime)
                                && Equality.areEqual(current.size, file.meta.size)
                                && Equality.areEqual(current.modifiedAt, file.meta.modifiedAt))) {
                            MethodCallHandler.throwIllegalArgumentMessage("A selected file changed. Search again before importing.");
                            return null;
                        }
                    }
                    ArrayList uris = new ArrayList<>(CollectionUtils.sizeOf(files));
                    for (Object item : files) {
                        uris.add(((CachedFile) item).uri);
                    }
                    // importFiles gets the URIs in handle order, the session, the limits and a
                    // MultiActionTask holding foldersByDocument.
                    return AttachmentImports.importFiles(activity, scope, uris, limits, new MultiActionTask(foldersByDocument, activity, scope, 1));
                }
            }
        } catch (Throwable thrown) {
            // Errors and runtime exceptions pass through rethrow unchanged as well.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions through dispatch(), which declares none.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is; the
        // RuntimeException return type lets callers write throw rethrow(thrown) and end the branch
        // for the compiler.
        throw (T) thrown;
    }
}
