/*
 * Routes named calls from a caller to local CRM storage, assistant jobs, contacts, credentials,
 * media and permission checks, and returns plain values, maps or lists. dispatch is the single
 * entry point: it first works out whether a verified wake or an allowed live call may stand in for
 * a foreground caller, then switches on the method name and applies stricter checks when
 * allowForeground is false. Many cases first call loadBusinessSettings, which decrypts crm.bin,
 * rejects a business whose account removal is pending, and syncs the active business. State
 * writes, session edits and credential reads take the CloudAccountManager.INSTANCE lock. Any
 * throwable from a handler reaches the caller unchanged through sneakyThrow.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.belnolia.belnolia_crm.CrmWakeService;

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
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class is abstract, so it acts as a holder for the bridge
 * functions and is not instantiated.
 */
public abstract class AssistantBridge {
    /**
     * The 25 action names handled for the app's own callers; each one has a matching case in
     * dispatch, and none of them appears in assistantJobActions.
     */
    public static final Set foregroundActions = ArraySets.fromArray(new String[]{"readState", "writeState", "storagePaths", "getCloudSession", "restrictCloudSession", "listCloudIdentities", "getLocalBusinesses", "getSecret", "secretStatus", "normalizeAiAudio", "deleteFile", "contactsSearch", "contactsRefresh", "scheduleReminders", "getMediaPreview", "readAiAttachment", "releaseAiExtraction", "permissionStatus", "listCallerDrafts", "ackCallerDrafts", "deliveryOutbox", "getLaunchAction", "renewAssistantAccessLease", "writeMemoryDocuments", "readMemoryDocument"});
    /**
     * The 11 action names that drive assistant jobs and the assistant runtime; each one has a
     * matching case in dispatch.
     */
    public static final Set assistantJobActions = ArraySets.fromArray(new String[]{"beginAssistantWork", "endAssistantWork", "assistantWorkStatus", "scheduleAssistantJob", "cancelAssistantJob", "persistAssistantJobArtifact", "readAssistantJobArtifact", "normalizeAssistantJobAudio", "deleteAssistantJobArtifacts", "assistantRuntimeReady", "assistantRuntimeFailed"});

    /**
     * Returns the decrypted CRM state as a JSONObject after checking that the business may still
     * be used. dispatch often calls it only for these checks and side effects and ignores the
     * result. The crypto and IO exceptions it declares come from the encrypted read.
     */
    public static JSONObject loadBusinessSettings(Context context) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        String state2 = LocalDataStore.instance.readEncrypted(context, "crm.bin");
        // A missing crm.bin reads as null and is treated as an empty object, so a fresh install
        // passes through with no active business data.
        if (state2 == null) {
            state2 = "{}";
        }
        JSONObject state = new JSONObject(state2);
        // The pending-removal check runs before the active business is applied, so a business that
        // is being removed is never made active here.
        if (CloudAccountManager.isAccountRemovalPending(CloudAccountManager.pendingRemoval, state)) {
            MethodCallHandler.throwIllegalArgumentMessage("Reconnect and unlock this business before continuing.");
            return null;
        }
        String stateJson = state.toString();
        // The active business is synced from the serialized state first, and the business store is
        // then pointed at the same business id, so both agree before any caller continues.
        CloudAccountManager.applyActiveBusiness(context, stateJson);
        FollowUpReminders.businessStore.ensureActiveAccount(context, CloudAccountManager.getActiveBusinessId(state));
        return state;
    }

    /**
     * Deep structural equality for values from org.json. Objects match when they have the same key
     * set and each key's values match recursively, with key order ignored. Arrays match when they
     * have the same length and the elements match in order. For example, {"a":1,"b":[2]} equals
     * {"b":[2],"a":1}, but [1,2] does not equal [2,1]. writeState uses this to tell whether a
     * background write changed anything besides voice history.
     */
    public static final boolean jsonEquals(Object a, Object b) {
        if ((a instanceof JSONObject) && (b instanceof JSONObject)) {
            JSONObject left = (JSONObject) a;
            JSONObject right = (JSONObject) b;
            Set ka = SequenceUtils.toSet(SequenceUtils.asSequence(left.keys()));
            Set kb = SequenceUtils.toSet(SequenceUtils.asSequence(right.keys()));
            // Comparing key sets first means an object with an extra or missing key fails at once,
            // before any value is visited.
            if (!ka.equals(kb)) {
                return false;
            }
            for (Object key : ka) {
                if (!jsonEquals(left.opt((String) key), right.opt((String) key))) {
                    return false;
                }
            }
            return true;
        }
        if ((a instanceof JSONArray) && (b instanceof JSONArray)) {
            JSONArray left = (JSONArray) a;
            JSONArray right = (JSONArray) b;
            if (left.length() != right.length()) {
                return false;
            }
            // The range covers indices 0 to length-1. Two empty arrays skip the loop and compare
            // equal.
            Iterable indices = RangeUtils.until(0, left.length());
            if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
                Iterator it = indices.iterator();
                while (it.hasNext()) {
                    int index = ((IntRangeIterator) it).nextInt();
                    if (!jsonEquals(left.opt(index), right.opt(index))) {
                        return false;
                    }
                }
            }
            return true;
        }
        // Leaf values, and pairs whose container types differ (for example an object against an
        // array), fall back to plain equality.
        return Equality.areEqual(a, b);
    }

    /**
     * Executes one bridge action. allowForeground is true when the caller is the open app; when it
     * is false, the background checks in each case decide whether the action may run. The result
     * is null, a value, a map or a list, depending on the action.
     */
    public static Object dispatch(Context context, String method, Map<String, Object> params, boolean allowForeground) {
        try {
            // A verified wake only counts while signed in and the app lock is off.
            boolean wakeUnlocked = false;
            // Only a Boolean.TRUE value counts; a string "true" or any other value leaves
            // wakeUnlocked false.
            if (Equality.areEqual(params.get("wakeVerified"), Boolean.TRUE)) {
                AtomicLong atomicLong = CrmWakeService.generation;
                if (Session.isSignedIn(context)) {
                    String readEncrypted = LocalDataStore.instance.readEncrypted(context, "crm.bin");
                    String stored = readEncrypted != null ? readEncrypted : "{}";
                    JSONObject settings = new JSONObject(stored).optJSONObject("settings");
                    // When there is no settings object, or settings has no appLock key, the wake
                    // counts as unlocked.
                    wakeUnlocked = settings == null || !settings.optBoolean("appLock", false);
                }
            }
            Object obj = params.get("liveCallId");
            // A liveCallId that is missing or is not a string is ignored, so backgroundCallId
            // stays false.
            String liveCallId = obj instanceof String ? (String) obj : null;
            // The call id lets background work proceed only while the runtime still allows that
            // particular call in the background.
            boolean backgroundCallId = liveCallId != null && AssistantRuntime.isBackgroundAllowed(liveCallId);
            // The three authorization signals are combined differently per case:
            // beginAssistantWork and persistAssistantJobArtifact accept foreground, wake or call
            // id, while scheduleAssistantJob accepts only foreground or wake.
            switch (method) {
                case "getLaunchAction":
                    // Returns null on this path.
                    return null;
                case "scheduleReminders": {
                    // A background caller must pass the business checks and have a runnable
                    // assistant job. A foreground caller skips both checks.
                    if (!allowForeground) {
                        loadBusinessSettings(context);
                        if (!AssistantJobs.instance.hasRunnableJob(context)) {
                            MethodCallHandler.throwIllegalArgumentMessage("No authorized assistant work is active in this business.");
                            return null;
                        }
                    }
                    Object obj2 = params.get("items");
                    // A missing or non-list items value becomes an empty list, so
                    // scheduleReminders then receives an empty JSONArray.
                    List<?> list = obj2 instanceof List ? (List) obj2 : null;
                    if (list == null) {
                        list = EmptyItemList.INSTANCE;
                    }
                    List<?> items = list;
                    FollowUpReminders reminderStore = FollowUpReminders.reminderStore;
                    ArrayList reminders = new ArrayList(CollectionUtilsKt.sizeOf(items));
                    for (Object item : items) {
                        // Each item is cast to Map. A non-map entry throws ClassCastException,
                        // which reaches the caller through the catch at the end of dispatch.
                        reminders.add(new JSONObject((Map) item));
                    }
                    return reminderStore.scheduleReminders(context, new JSONArray(reminders));
                }
                case "beginAssistantWork":
                    // The job starts with a single flag that is true when any of the three signals
                    // holds, for example a background call that arrives with an allowed
                    // liveCallId.
                    return AssistantJobs.instance.startJob(context, params, allowForeground || wakeUnlocked || backgroundCallId);
                case "endAssistantWork":
                    // A missing or non-string jobId reaches finishJob as the empty string, because
                    // stringParam never returns null.
                    AssistantJobs.instance.finishJob(context, stringParam("jobId", params), "finished");
                    return null;
                case "releaseAiExtraction":
                    ContentExtractor.INSTANCE.discardExtraction(context, stringParam("extractionId", params));
                    return null;
                case "normalizeAiAudio":
                    // Runs for its business checks only; the returned state is not used.
                    loadBusinessSettings(context);
                    return AudioPreparer.INSTANCE.prepareAudio(context, stringParam("path", params));
                case "getLocalBusinesses":
                    return FollowUpReminders.businessStore.loadOwnedBusinesses(context);
                case "writeMemoryDocuments":
                    // Memory preparation receives allowForeground, so any limits on background
                    // callers are applied inside the memory store.
                    return FollowUpReminders.memoryStore.prepareMemory(context, params, allowForeground);
                case "readMemoryDocument":
                    return FollowUpReminders.memoryStore.readMemoryDocument(context, params);
                case "deliveryOutbox":
                    if (!allowForeground) {
                        // A background caller gets an empty list rather than an error.
                        return EmptyItemList.INSTANCE;
                    }
                    // Interrupted sends are recovered before the deliveries are listed.
                    DeliveryOutbox.INSTANCE.recoverInterruptedSends(context);
                    return DeliveryOutbox.INSTANCE.listWorkspaceDeliveries(context);
                case "deleteFile": {
                    // The state is loaded here even for background callers because the foreground
                    // branch needs the active business id for the reset check.
                    JSONObject state = loadBusinessSettings(context);
                    String relativePath = stringParam("path", params);
                    File file = LocalDataStore.libraryFile(context, relativePath);
                    // A background caller may delete only a file whose recorded owner in
                    // AudioPreparer.fileOwners matches the current scope key. A foreground caller
                    // is instead blocked while the active business is being reset.
                    if (!allowForeground) {
                        String scopeKey = AudioPreparer.currentScopeKey(context);
                        if (!Equality.areEqual(AudioPreparer.fileOwners.get(relativePath), scopeKey)) {
                            MethodCallHandler.throwIllegalArgumentMessage("Background work can remove only its temporary media.");
                            return null;
                        }
                    } else if (BusinessResetter.isResetting(CloudAccountManager.getActiveBusinessId(state))) {
                        MethodCallHandler.throwIllegalArgumentMessage("Wait for the current reset to finish.");
                        return null;
                    }
                    // A file that no longer exists is not an error. Deletion is attempted only
                    // when the file is present, and a failed delete stops the method before the
                    // owner entry is dropped.
                    if (file.exists() && !file.delete()) {
                        CheckFailures.error("Could not remove this file.");
                        return null;
                    }
                    // The ownership entry is removed after a successful delete or when the file
                    // was already gone, so a later background call cannot delete a new file at the
                    // same path under the old owner.
                    AudioPreparer.fileOwners.remove(relativePath);
                    return null;
                }
                case "getCloudSession":
                    // The result of listBusinesses is discarded. Only the stored cloud.session
                    // credential is returned.
                    CloudAccountManager.INSTANCE.listBusinesses(context);
                    return CredentialStore.instance.getCredential(context, "cloud.session");
                case "listCloudIdentities":
                    return CloudAccountManager.INSTANCE.listBusinesses(context);
                case "contactsSearch": {
                    loadBusinessSettings(context);
                    // A value of 0 is PackageManager.PERMISSION_GRANTED. The permission check
                    // comes before the job check, so a missing permission is reported even to
                    // callers that have no job.
                    if (context.checkSelfPermission("android.permission.READ_CONTACTS") != 0) {
                        MethodCallHandler.throwIllegalArgumentMessage("Open the app and allow Contacts before requesting a contact lookup.");
                        return null;
                    }
                    if (!allowForeground && !AssistantJobs.instance.hasRunnableJob(context)) {
                        MethodCallHandler.throwIllegalArgumentMessage("No authorized assistant work is active in this business.");
                        return null;
                    }
                    String query = stringParam("query", params);
                    // The limit is counted in UTF-16 chars, so a query of up to 300 chars is
                    // accepted.
                    if (query.length() > 300) {
                        MethodCallHandler.throwIllegalArgumentMessage("Use a shorter contact search.");
                        return null;
                    }
                    List list2 = ContactsHelper.contactMimeTypes;
                    Object obj3 = params.get("limit");
                    Number number = obj3 instanceof Number ? (Number) obj3 : null;
                    // The result count is clamped to 1..100 for foreground callers and 1..12 for
                    // background callers, and it defaults to the upper bound when no numeric limit
                    // is given. For example, a background limit of 500 gives 12, a foreground
                    // limit of 0 gives 1, and a limit of 3.7 truncates to 3.
                    return ContactsHelper.searchContacts(number != null ? RangeUtils.clamp(number.intValue(), 1, allowForeground ? 100 : 12) : allowForeground ? 100 : 12, context, query);
                }
                case "assistantRuntimeFailed": {
                    // The pending job ids are copied into a list first, so the same ids are
                    // failed, reported and finished even if the map changes during these calls.
                    List jobIds = ListUtils.toList(((AbstractMap) AssistantRuntime.pendingJobs).keySet());
                    AssistantRuntime.jobStore.failJobs(jobIds, "initializationFailed");
                    AppendSource[] entries = new AppendSource[2];
                    entries[0] = new AppendSource("jobIds", jobIds);
                    entries[1] = new AppendSource("reason", "initializationFailed");
                    // Listeners receive the affected job ids and the reason before the jobs are
                    // finished.
                    AssistantRuntime.emit("assistantWorkInterrupted", MapUtils.mapOf(entries));
                    AssistantRuntime.finishJobs(context, "initializationFailed", jobIds);
                    return null;
                }
                case "scheduleAssistantJob":
                    // A live call id alone does not authorize scheduling, unlike
                    // beginAssistantWork.
                    return AssistantJobs.instance.scheduleJob(context, params, allowForeground || wakeUnlocked);
                case "assistantRuntimeReady":
                    // Runtime setup runs on the runtime executor. The status is built and returned
                    // at once, without waiting for setup to finish.
                    AssistantRuntime.executor.execute(new Runnable() {
                        @Override
                        public final void run() {
                            AssistantRuntime.INSTANCE.ensureRuntime(context);
                        }
                    });
                    return AssistantJobs.instance.buildStatus(context);
                case "normalizeAssistantJobAudio":
                    return AssistantJobs.instance.prepareAudio(context, params);
                case "contactsRefresh":
                    // The refresh is allowed only from the open app. A missing or non-list links
                    // value becomes an empty list.
                    if (allowForeground) {
                        Object obj4 = params.get("links");
                        List<?> list3 = obj4 instanceof List ? (List) obj4 : null;
                        if (list3 == null) {
                            list3 = EmptyItemList.INSTANCE;
                        }
                        return ContactsHelper.refreshContacts(context, list3);
                    }
                    MethodCallHandler.throwIllegalArgumentMessage("Refresh linked contacts while the app is open.");
                    return null;
                case "ackCallerDrafts":
                    // Acknowledging drafts removes them through pruneCallerDrafts and is allowed
                    // only from the open app.
                    if (allowForeground) {
                        Object obj5 = params.get("items");
                        List<?> list4 = obj5 instanceof List ? (List) obj5 : null;
                        if (list4 == null) {
                            list4 = EmptyItemList.INSTANCE;
                        }
                        FollowUpReminders.pruneCallerDrafts(context, list4);
                        return null;
                    }
                    MethodCallHandler.throwIllegalArgumentMessage("Open the app to review caller notes.");
                    return null;
                case "getSecret":
                    // Both secret actions share one path; the action name is passed through so the
                    // scoped operation can tell a read from a status query.
                    return resolveSecret(context, method, params);
                case "secretStatus":
                    return resolveSecret(context, method, params);
                case "storagePaths": {
                    AppendSource[] paths = new AppendSource[2];
                    // The paths are absolute, so the caller can open files directly in the app's
                    // private files and cache directories.
                    paths[0] = new AppendSource("filesDir", context.getFilesDir().getAbsolutePath());
                    paths[1] = new AppendSource("cacheDir", context.getCacheDir().getAbsolutePath());
                    return MapUtils.mapOf(paths);
                }
                case "listCallerDrafts": {
                    if (!allowForeground) {
                        // Background callers get an empty list instead of the stored caller
                        // drafts.
                        return EmptyItemList.INSTANCE;
                    }
                    ArrayList drafts = FollowUpReminders.draftStore.readJsonArray(context, "caller-drafts.bin");
                    ArrayList destination = new ArrayList(CollectionUtilsKt.sizeOf(drafts));
                    int i = 0;
                    int size = drafts.size();
                    while (i < size) {
                        Object draft = drafts.get(i);
                        i++;
                        // Each stored draft is cast to JSONObject and converted to a map, which
                        // keeps the order of the returned list the same as in the stored array.
                        destination.add(FollowUpReminders.toLinkedMap((JSONObject) draft));
                    }
                    return destination;
                }
                case "readAiAttachment":
                    // Runs for its business checks only. The boolean passed to buildPreview is
                    // true here and false in getMediaPreview, which is otherwise identical.
                    loadBusinessSettings(context);
                    return MediaPreviews.INSTANCE.buildPreview(context, stringParam("path", params), stringParam("revision", params), method.equals("readAiAttachment"), params);
                case "getMediaPreview":
                    loadBusinessSettings(context);
                    return MediaPreviews.INSTANCE.buildPreview(context, stringParam("path", params), stringParam("revision", params), method.equals("readAiAttachment"), params);
                case "cancelAssistantJob":
                    AssistantJobs.instance.cancelJob(context, stringParam("jobId", params));
                    return null;
                case "deleteAssistantJobArtifacts": {
                    AssistantJobs instance = AssistantJobs.instance;
                    String stringParam2 = stringParam("jobId", params);
                    // The job ledger is read, checked and rewritten while holding the
                    // AssistantJobs instance lock, so no other code synchronized on that instance
                    // can interleave a ledger change.
                    synchronized (instance) {
                        if (!AssistantJobs.idPattern.isValid(stringParam2)) {
                            throw new IllegalArgumentException("Invalid assistant job identifier.");
                        }
                        // The ledger is loaded once and modified in memory; it is written back
                        // only after every check below has passed.
                        JSONObject sidecar = AssistantJobs.loadLedger(context);
                        JSONObject artifacts = sidecar.getJSONObject("artifacts");
                        OnceSequence keys = SequenceUtils.asSequence(artifacts.keys());
                        MappedSequence mapped = new MappedSequence(keys, new JsonExtractor(artifacts, 1));
                        FilteredSequence filtered = new FilteredSequence(mapped, 1, new ChangeAction(1, stringParam2));
                        FilteredIterator artifactIterator = new FilteredIterator(filtered);
                        // Each artifact the filter selects for this job id is verified against the
                        // business before anything is deleted. A single failing artifact throws
                        // and leaves the ledger unsaved.
                        while (artifactIterator.hasNext()) {
                            JSONObject artifact = (JSONObject) artifactIterator.next();
                            AssistantJobs.verifyJobBusiness(context, sidecar, artifact);
                        }
                        AssistantJobs.deleteJobAttachments(context, sidecar, stringParam2);
                        AssistantJobs.saveLedger(context, sidecar);
                    }
                    return null;
                }
                case "persistAssistantJobArtifact":
                    return AssistantJobs.instance.attachMedia(context, params, allowForeground || wakeUnlocked || backgroundCallId);
                case "readAssistantJobArtifact":
                    return AssistantJobs.instance.prepareAttachment(context, params);
                case "restrictCloudSession": {
                    // Held on CloudAccountManager.INSTANCE, the lock that writeState and
                    // resolveSecret also use, so a session edit cannot interleave with a state
                    // save or a credential read.
                    synchronized (CloudAccountManager.INSTANCE) {
                        CredentialStore credentialStore = CredentialStore.instance;
                        String current = credentialStore.getCredential(context, "cloud.session");
                        if (current == null) {
                            // A missing session means the account was signed out or changed after
                            // the request was made, so nothing is written.
                            throw new IllegalStateException("The account changed.");
                        }
                        JSONObject sessionObject = CloudAccountManager.applyAccountRestrictions(new JSONObject(current), params);
                        JSONObject identities = CloudAccountManager.loadCloudIdentities(context);
                        String string = sessionObject.toString();
                        JSONObject parsedSession = CloudAccountManager.parseCloudSession(string);
                        // The restricted session is also stored in the identity map under its
                        // userId, so the saved identity and the stored cloud.session credential
                        // carry the same restrictions.
                        identities.put(parsedSession.getString("userId"), parsedSession);
                        CloudAccountManager.saveCloudIdentities(context, identities);
                        String string2 = sessionObject.toString();
                        credentialStore.putCredential(context, "cloud.session", string2);
                    }
                    // The runtime session is refreshed outside the lock, using whatever crm.bin
                    // holds at that moment.
                    AssistantRuntime.refreshSession(context, LocalDataStore.instance.readEncrypted(context, "crm.bin"));
                    return true;
                }
                case "renewAssistantAccessLease": {
                    // Renewal is authorized by a runnable job, by a signed-in session, or, when
                    // neither holds, by a live call that can be restarted.
                    if (!AssistantJobs.instance.hasRunnableJob(context)) {
                        AtomicLong atomicLong2 = CrmWakeService.generation;
                        if (!Session.isSignedIn(context)) {
                            LiveVoiceCallManager lvcm = AssistantRuntime.runtime;
                            if (lvcm == null || !lvcm.tryRestartCall()) {
                                MethodCallHandler.throwIllegalArgumentMessage("No authorized background assistant session is active.");
                                return null;
                            }
                        }
                    }
                    Object obj6 = params.get("leaseUntil");
                    Number number2 = obj6 instanceof Number ? (Number) obj6 : null;
                    // A missing or non-numeric leaseUntil fails here, before any state is read.
                    if (number2 == null) {
                        CheckFailures.error("A verified access expiry is required.");
                        return null;
                    }
                    long leaseUntil = number2.longValue();
                    // The read, check and write of the state happen under the LocalDataStore lock
                    // so the lease is written into the state that was checked.
                    synchronized (LocalDataStore.instance) {
                        JSONObject state2 = loadBusinessSettings(context);
                        long now = System.currentTimeMillis();
                        JSONObject settings = state2.optJSONObject("settings");
                        JSONObject workspace = settings != null ? settings.optJSONObject("cloudWorkspace") : null;
                        if (workspace == null) {
                            throw new IllegalStateException("This business does not use an online access lease.");
                        }
                        // The caller must name both the active business and the active cloud user;
                        // a switch of either since the request fails the renewal.
                        if (!Equality.areEqual(params.get("expectedWorkspaceId"), CloudAccountManager.getActiveBusinessId(state2)) || !Equality.areEqual(params.get("expectedIdentity"), CloudAccountManager.getCloudUserId(context))) {
                            throw new IllegalArgumentException("The account or business changed.");
                        }
                        for (String field : (List<String>) ArrayUtils.asList(new String[]{"accessEpoch", "role", "scope"})) {
                            // optString returns the empty string for a stored field that is
                            // missing, so such a field can only be matched by an empty-string
                            // parameter.
                            if (!(params.get(field) instanceof String) || !Equality.areEqual(params.get(field), workspace.optString(field))) {
                                throw new IllegalArgumentException("Business access changed. Open the app to refresh it.");
                            }
                        }
                        // The lease must lie in the future and at most 45000 ms ahead. With now at
                        // 1,000,000, a leaseUntil of 1,030,000 is stored, while 1,000,000 or
                        // 1,046,000 is rejected.
                        if (leaseUntil <= now || leaseUntil - now > 45000L) {
                            throw new IllegalArgumentException("The verified access expiry must be within 45 seconds.");
                        }
                        workspace.put("leaseUntil", leaseUntil);
                        String string3 = state2.toString();
                        LocalDataStore.saveCrmData(context, string3);
                    }
                    Map result = Collections.singletonMap("leaseUntil", leaseUntil);
                    return result;
                }
                case "writeState": {
                    // A missing json parameter becomes the empty string.
                    String stateJson = stringParam("json", params);
                    // The active business is applied from the incoming state before any background
                    // check runs, and again under the lock just before the save.
                    CloudAccountManager.applyActiveBusiness(context, stateJson);
                    // A background write must pass every check below; a foreground write goes
                    // straight to the save.
                    if (!allowForeground) {
                        JSONObject current2 = loadBusinessSettings(context);
                        JSONObject incoming = new JSONObject(stateJson);
                        // A live call may write voice history; compare everything else.
                        LiveVoiceCallManager lvcm2 = AssistantRuntime.runtime;
                        boolean z2;
                        if (lvcm2 != null && lvcm2.tryRestartCall()) {
                            // Both states are copied through toString and reparsed, so removing
                            // the voice keys changes only the copies. The field-by-field checks
                            // below still see the full current2 and incoming.
                            JSONObject currentShared = new JSONObject(current2.toString());
                            JSONObject incomingShared = new JSONObject(incoming.toString());
                            for (String key : (List<String>) ArrayUtils.asList(new String[]{"voiceConversations", "conversationDigests"})) {
                                JSONObject currentSettings = currentShared.optJSONObject("settings");
                                if (currentSettings != null) {
                                    currentSettings.remove(key);
                                }
                                JSONObject incomingSettings = incomingShared.optJSONObject("settings");
                                if (incomingSettings != null) {
                                    incomingSettings.remove(key);
                                }
                            }
                            // z2 is true only when a restartable live call exists and the two
                            // states differ in nothing but the two voice-history settings.
                            z2 = jsonEquals(currentShared, incomingShared);
                        } else {
                            z2 = false;
                        }
                        if (!AssistantJobs.instance.hasRunnableJob(context) && !z2) {
                            MethodCallHandler.throwIllegalArgumentMessage("No authorized assistant work is active in this business.");
                            return null;
                        }
                        // Switching the active business is refused even when the rest of the state
                        // would be accepted.
                        if (!CloudAccountManager.getActiveBusinessId(incoming).equals(CloudAccountManager.getActiveBusinessId(current2))) {
                            MethodCallHandler.throwIllegalArgumentMessage("Background work cannot switch businesses.");
                            return null;
                        }
                        for (String part : (List<String>) ArrayUtils.asList(new String[]{"localBusinessId", "accountRemovalPending", "appLock", "appLockGraceSeconds", "allowScreenshots", "aiBackgroundLiveCalls", "aiBackgroundLiveTasks", "aiLiveCallOverlay"})) {
                            JSONObject settingsBefore = current2.optJSONObject("settings");
                            Object valueBefore = settingsBefore != null ? settingsBefore.opt(part) : null;
                            JSONObject settingsAfter = incoming.optJSONObject("settings");
                            Object valueAfter = settingsAfter != null ? settingsAfter.opt(part) : null;
                            // Values are compared through toString, so 1 and "1" count as equal,
                            // and a key missing on both sides matches.
                            if (!Equality.areEqual(valueBefore != null ? valueBefore.toString() : null, valueAfter != null ? valueAfter.toString() : null)) {
                                MethodCallHandler.throwIllegalArgumentMessage("Open the app to change account or privacy settings.");
                                return null;
                            }
                        }
                        JSONObject settingsBefore = current2.optJSONObject("settings");
                        JSONObject memberBefore = settingsBefore != null ? settingsBefore.optJSONObject("cloudWorkspace") : null;
                        JSONObject settingsAfter = incoming.optJSONObject("settings");
                        JSONObject memberAfter = settingsAfter != null ? settingsAfter.optJSONObject("cloudWorkspace") : null;
                        // Adding or removing the cloudWorkspace object is refused. When it is
                        // present on both sides, its identity and access fields must stay the
                        // same.
                        if ((memberBefore == null) != (memberAfter == null)) {
                            MethodCallHandler.throwIllegalArgumentMessage("Background work cannot change account membership.");
                            return null;
                        }
                        if (memberBefore != null && memberAfter != null) {
                            for (String part2 : (List<String>) ArrayUtils.asList(new String[]{"teamId", "userId", "role", "scope", "accessEpoch"})) {
                                Object valueBefore = memberBefore.opt(part2);
                                String textBefore = valueBefore != null ? valueBefore.toString() : null;
                                Object valueAfter = memberAfter.opt(part2);
                                if (!Equality.areEqual(textBefore, valueAfter != null ? valueAfter.toString() : null)) {
                                    MethodCallHandler.throwIllegalArgumentMessage("Business access changed. Open the app to refresh it.");
                                    return null;
                                }
                            }
                        }
                        AssistantJobs instance2 = AssistantJobs.instance;
                        // Stale jobs are revoked first and authorization is then checked again, so
                        // a job revoked here cannot authorize the write. The voice-history
                        // exception still requires a restartable live call at this point.
                        instance2.revokeStaleJobs(context);
                        boolean stillAllowed = true;
                        if (!instance2.hasRunnableJob(context)) {
                            if (z2) {
                                LiveVoiceCallManager lvcm3 = AssistantRuntime.runtime;
                                if (lvcm3 == null || !lvcm3.tryRestartCall()) {
                                    stillAllowed = false;
                                }
                            } else {
                                stillAllowed = false;
                            }
                        }
                        if (!stillAllowed) {
                            MethodCallHandler.throwIllegalArgumentMessage("Business access changed. This background write was cancelled.");
                            return null;
                        }
                    }
                    // The second applyActiveBusiness and the save run together under the shared
                    // account lock, so a reader holding that lock never sees one without the
                    // other.
                    synchronized (CloudAccountManager.INSTANCE) {
                        CloudAccountManager.applyActiveBusiness(context, stateJson);
                        LocalDataStore.saveCrmData(context, stateJson);
                    }
                    try {
                        // Recovery failures are swallowed because the state is already saved and
                        // the write must still report success.
                        DeliveryOutbox.INSTANCE.recoverInterruptedSends(context);
                    } catch (Exception e) {
                        // Ignored: the state is already saved.
                    }
                    // The runtime session is refreshed from the JSON that was just saved rather
                    // than from a fresh read of crm.bin.
                    AssistantRuntime.refreshSession(context, stateJson);
                    return null;
                }
                case "assistantWorkStatus":
                    return AssistantJobs.instance.buildStatus(context);
                case "permissionStatus": {
                    boolean notifications = context.getSystemService(NotificationManager.class).areNotificationsEnabled();
                    // Exact alarms are reported as allowed below API 31, where no runtime check
                    // applies.
                    boolean exactAlarms = Build.VERSION.SDK_INT < 31 || context.getSystemService(AlarmManager.class).canScheduleExactAlarms();
                    // A value of 0 is PackageManager.PERMISSION_GRANTED.
                    boolean contacts = context.checkSelfPermission("android.permission.READ_CONTACTS") == 0;
                    boolean contactsWrite = context.checkSelfPermission("android.permission.WRITE_CONTACTS") == 0;
                    boolean microphone = context.checkSelfPermission("android.permission.RECORD_AUDIO") == 0;
                    boolean phoneState = context.checkSelfPermission("android.permission.READ_PHONE_STATE") == 0;
                    // Either fine or coarse location counts as having location access.
                    boolean location = context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0 || context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0;
                    boolean overlay = Settings.canDrawOverlays(context);
                    // The caller-id status is false below API 29, where RoleManager is
                    // unavailable, so isHeld is not called there.
                    boolean callerId = Build.VERSION.SDK_INT >= 29 && ForegroundCompat.isHeld(context.getSystemService(RoleManager.class));
                    AppendSource[] statuses = new AppendSource[9];
                    statuses[0] = new AppendSource("notifications", Boolean.valueOf(notifications));
                    statuses[1] = new AppendSource("exactAlarms", Boolean.valueOf(exactAlarms));
                    statuses[2] = new AppendSource("contacts", Boolean.valueOf(contacts));
                    statuses[3] = new AppendSource("writeContacts", Boolean.valueOf(contactsWrite));
                    statuses[4] = new AppendSource("microphone", Boolean.valueOf(microphone));
                    statuses[5] = new AppendSource("phoneState", Boolean.valueOf(phoneState));
                    statuses[6] = new AppendSource("location", Boolean.valueOf(location));
                    statuses[7] = new AppendSource("overlay", Boolean.valueOf(overlay));
                    statuses[8] = new AppendSource("callerId", Boolean.valueOf(callerId));
                    return MapUtils.mapOf(statuses);
                }
                case "readState": {
                    // The restored state is handed to the runtime before it is returned, so the
                    // runtime session matches the state the caller receives.
                    String state3 = LocalDataStore.instance.restoreAndLoad(context);
                    AssistantRuntime.refreshSession(context, state3);
                    return state3;
                }
                default:
                    break;
            }
            // Every case above returns, so only unknown method names reach this error.
            CheckFailures.error("This action requires the app to be open.");
            return null;
        } catch (Throwable thrown) {
            // The throwable is rethrown unchanged, including checked crypto, IO and JSON
            // exceptions, without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the string under key, or the empty string when the key is missing or holds a
     * non-string. For example, {"path": 5} gives "" for path.
     */
    public static final String stringParam(String key, Map<String, ? extends Object> map) {
        Object value = map.get(key);
        return value instanceof String ? (String) value : "";
    }

    /**
     * Runs the secret action inside the connection scope that validateCredential returns.
     * Validation and the scoped run share one hold of the account lock, so the business or account
     * cannot switch between the check and the access.
     */
    public static Object resolveSecret(Context context, String action, Map<String, ? extends Object> map) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        Object invoke;
        synchronized (CloudAccountManager.INSTANCE) {
            String validateCredential = validateCredential(context, map);
            Object obj = map.get("key");
            // validateCredential has already rejected a missing or non-string key before this
            // cast.
            String key = (String) obj;
            invoke = CredentialStore.runWithScope(validateCredential, new BackgroundOperation(context, action, key, map));
        }
        return invoke;
    }

    /**
     * Checks that a credential request matches the active business and account and that the key
     * names an allowed credential, then returns the connection scope for the active business.
     */
    public static String validateCredential(Context context, Map<String, ? extends Object> map) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        JSONObject state = loadBusinessSettings(context);
        String workspace = CloudAccountManager.getActiveBusinessId(state);
        String identity = CloudAccountManager.getCloudUserId(context);
        // A blank or missing cloud user id falls back to "device", so signed-out requests and
        // voice-key hashing use that identity.
        if (KotlinTextUtils.isBlank(identity)) {
            identity = null;
        }
        if (identity == null) {
            identity = "device";
        }
        // The business and identity checks run only when the caller sends the matching key. A null
        // expectedIdentity is compared as "device".
        if (map.containsKey("expectedWorkspaceId") && !Equality.areEqual(map.get("expectedWorkspaceId"), workspace)) {
            MethodCallHandler.throwIllegalArgumentMessage("The active business changed. Save this setting again in its original business.");
            return null;
        }
        if (map.containsKey("expectedIdentity")) {
            Object obj = map.get("expectedIdentity");
            if (obj == null) {
                obj = "device";
            }
            if (!obj.equals(identity)) {
                MethodCallHandler.throwIllegalArgumentMessage("The active account changed. Save this setting again in its original account.");
                return null;
            }
        }
        Object obj2 = map.get("key");
        String name = obj2 instanceof String ? (String) obj2 : null;
        if (name == null) {
            CheckFailures.error("Choose a credential.");
            return null;
        }
        // Any key other than openai must be a voice key of the form assistant.voiceIdentity.<16
        // lowercase hex> or assistant.customVoice.<16 lowercase hex>; any other key, including one
        // with uppercase hex, is refused.
        if (!name.equals("openai")) {
            // Voice profile keys carry a prefix of the owning identity's SHA-256 digest.
            Pattern pattern = Pattern.compile("assistant\\.(?:voiceIdentity|customVoice)\\.([a-f0-9]{16})");
            Matcher matcher = pattern.matcher(name);
            RegexMatch match = matcher.matches() ? new RegexMatch(matcher, name) : null;
            if (match == null) {
                CheckFailures.error("This credential is managed by its account connection.");
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = identity.getBytes(Encodings.UTF_8);
            byte[] digestBytes = digest.digest(bytes);
            // Only the first 16 characters of the formatted SHA-256 digest of the identity's UTF-8
            // bytes are kept and compared with the captured group.
            String expected = KotlinTextUtils.take(16, Hex.formatBytes(digestBytes, "", new ByteFormatter(9), 30));
            // The group values are created on first use and cached on the match object.
            if (match.groupValues == null) {
                match.groupValues = new GroupValues(match);
            }
            GroupValues groups = (GroupValues) match.groupValues;
            if (!groups.get(1).equals(expected)) {
                MethodCallHandler.throwIllegalArgumentMessage("This voice profile belongs to another account.");
                return null;
            }
        }
        // The scope comes from the state loaded at the start, so it belongs to the same business
        // that the checks above used.
        return CredentialStore.resolveConnectionScope(context, state);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased at run time,
        // so the original throwable propagates as is. The declared return type lets dispatch write
        // throw sneakyThrow(...) as the last statement of its catch.
        throw (T) thrown;
    }
}
