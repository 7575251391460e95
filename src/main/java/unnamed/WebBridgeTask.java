/*
 * Runs one of several app operations, chosen by the integer task id given at construction, and
 * returns the result from run() as a plain object such as a map, list, string or helper instance.
 * Most ids pass straight to other helpers. The longer cases check for a release and install an
 * update, run a device-code sign-in against Microsoft's identity service, gather device and
 * signing details, wipe local data, and list phone contacts. Shared state is guarded by
 * synchronizing on the same monitors the helpers use: AppUpdater.lock,
 * CloudAccountManager.outlook, the outbox instance and BusinessResetter.instance. The sign-in
 * steps must run in order, because the start step stores a pending device code that the poll step
 * reads, updates and finally removes.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;

import androidx.core.content.FileProvider;

import com.belnolia.belnolia_crm.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task whose run() switches on taskId; any id other than 0 to 18, including a negative one, falls
 * to the default branch, which runs a local data sync.
 */
public final class WebBridgeTask implements Task {
    /**
     * Fixed at construction; it alone decides which branch run() takes.
     */
    public final int taskId;
    /**
     * Serves as the Context for every operation, and as the activity whose UI thread case 5 posts
     * to.
     */
    public final MainActivity activity;

    public WebBridgeTask(final MainActivity mainActivity, final int n) {
        this.taskId = n;
        this.activity = mainActivity;
    }

    /** Downloads the latest release description and stores it in the update state. */
    private Object fetchReleaseInfo() throws PackageManager.NameNotFoundException, IOException,
            NoSuchAlgorithmException, JSONException {
        // Reads at most 32768 bytes of release JSON within a 30-second budget, then records the
        // release under the updater lock unless a download is running.
        try {
            final MainActivity activity = this.activity;
            // elapsedRealtime is monotonic, so a change to the wall clock cannot stretch or
            // shorten the 30000 ms budget.
            final long deadline = SystemClock.elapsedRealtime() + 30000L;
            final HttpsURLConnection connection = AppUpdater.openConnection("https://updates.example/api/v1/release");
            final JSONObject release;
            try {
                // Any status other than 200, redirects included, fails before the body is opened.
                if (connection.getResponseCode() != 200) {
                    throw new IllegalArgumentException("Release details are unavailable. Try again later.");
                }
                final InputStream inputStream = connection.getInputStream();
                try {
                    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    final byte[] buffer = new byte[4096];
                    while (true) {
                        // The deadline is tested before each read, so the loop stops at the first
                        // check after the budget runs out.
                        if (SystemClock.elapsedRealtime() >= deadline) {
                            throw new IllegalArgumentException("Release check timed out. Try again later.");
                        }
                        final int read = inputStream.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        // The release description is small; anything larger is rejected.
                        if (stream.size() + read > 32768) {
                            // For example, eight full 4096-byte reads fill exactly 32768 bytes,
                            // which is accepted; one more byte of input makes the sum exceed the
                            // limit and rejects the body.
                            throw new IllegalArgumentException("Invalid release details.");
                        }
                        stream.write(buffer, 0, read);
                    }
                    // Malformed JSON raises JSONException here, and validateRelease decides which
                    // JSON is stored; only its returned object is kept.
                    release = AppUpdater.validateRelease(activity,
                            new JSONObject(new String(stream.toByteArray(), TextCharsets.UTF_8)));
                } catch (Throwable t) {
                    // On failure the stream is closed with any close error attached to t, and the
                    // original throwable is then rethrown; on success the stream is closed on the
                    // line after the try.
                    MapUtils.closeSuppressed(inputStream, t);
                    throw t;
                }
                inputStream.close();
            } finally {
                // Runs on success and on every failure path, so the connection is released either
                // way.
                connection.disconnect();
            }
            // The updater lock keeps this read-modify-write of the saved state from interleaving
            // with other updater work.
            synchronized (AppUpdater.lock) {
                final JSONObject state = AppUpdater.loadState(activity);
                // While a download runs, the saved state is not touched and the fetched release is
                // dropped, though the current status is still returned.
                if (!AppUpdater.downloadInProgress) {
                    final JSONObject previous = state.optJSONObject("release");
                    // A different build invalidates any previously downloaded package.
                    if (!Equality.areEqual(previous != null ? previous.optString("sha256") : null,
                            release.optString("sha256"))) {
                        // File.delete reports a missing file by returning false rather than
                        // throwing, so this is harmless when nothing was downloaded.
                        new File(AppUpdater.updateDir(activity), "update.apk").delete();
                        state.put("status", "idle").remove("error");
                    }
                    // checkedAt is wall-clock milliseconds, unlike the monotonic deadline above.
                    state.put("release", release).put("checkedAt", System.currentTimeMillis());
                    AppUpdater.saveState(activity, state);
                }
            }
            // The caller gets the updater's status view, not the raw release JSON.
            return AppUpdater.currentStatus(activity);
        } catch (Throwable t) {
            // Rethrows the original throwable unwrapped, so its checked type reaches the caller.
            throw rethrow(t);
        }
    }

    private Object getDeviceInfo() throws PackageManager.NameNotFoundException, IOException,
            NoSuchAlgorithmException, JSONException {
        // Builds a map of device details plus package name, signing fingerprint, exact-alarm
        // ability and the number of queued deliveries.
        final Context context = this.activity;
        final DeliveryOutbox outbox = DeliveryOutbox.instance;
        String fingerprint = null;
        final Signature[] signers;
        // API 28 added SigningInfo; older releases only expose the deprecated signatures array.
        if (Build.VERSION.SDK_INT >= 28) {
            final SigningInfo signingInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
            if (signingInfo != null) {
                // signingInfo may be null, which leaves signers null and the fingerprint empty.
                signers = signingInfo.getApkContentsSigners();
            } else {
                signers = null;
            }
        } else {
            signers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        }
        int queuedCount = 0;
        if (signers != null) {
            final Signature signature;
            if (signers.length == 0) {
                signature = null;
            } else {
                // Only the first signer is fingerprinted; an empty array counts the same as no
                // signer.
                signature = signers[0];
            }
            if (signature != null) {
                final byte[] encoded = signature.toByteArray();
                if (encoded != null) {
                    // SHA-1 yields 20 bytes; ArrayFormat turns each byte into text with the given
                    // DispatchFunction and joins the pieces with colons.
                    final byte[] digest = MessageDigest.getInstance("SHA-1").digest(encoded);
                    fingerprint = ArrayFormat.joinToString(digest, ":", new DispatchFunction(17), 30);
                }
            }
        }
        // The empty string stands in when no certificate was found, so the key is always present.
        final String signingSha1 = fingerprint == null ? "" : fingerprint;
        // describeDevice supplies the base map, and the four app-level entries are added to it by
        // MapUtils.plus.
        final Map deviceInfo = CloudAccountManager.describeDevice(context);
        final KeyValue packageName = new KeyValue("packageName", context.getPackageName());
        final KeyValue signing = new KeyValue("signingSha1", signingSha1);
        final KeyValue exactAlarms = new KeyValue("exactAlarms", DeliveryOutbox.canScheduleExactAlarms(context));
        final Integer queued;
        // Counting under the outbox monitor keeps the queue from changing while it is scanned.
        synchronized (outbox) {
            final ArrayList queue = DeliveryOutbox.loadQueue(context);
            if (!queue.isEmpty()) {
                for (int i = 0; i < queue.size(); i++) {
                    final Object item = queue.get(i);
                    // Counts entries whose status is exactly queued; the cast requires every entry
                    // to be a JSONObject. If the pre-increment wrapped past Integer.MAX_VALUE to a
                    // negative value, an ArithmeticException would be raised instead.
                    if (Equality.areEqual(((JSONObject) item).optString("status"), "queued") && ++queuedCount < 0) {
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }
            }
            // Assigned inside the lock so the reported count matches the queue as it was read.
            queued = queuedCount;
        }
        // The four entries are built before being merged; mapOf takes them in the order written.
        return MapUtils.plus(deviceInfo,
                MapUtils.mapOf(packageName, signing, exactAlarms, new KeyValue("queuedCount", queued)));
    }

    /** Starts the Microsoft device-code sign-in and returns the code the user has to enter. */
    private Object startOutlookSignIn() throws IOException, JSONException {
        // Posts to the device-code endpoint, checks the returned sign-in address, stores the
        // device code with its timing under outlook.device, and returns what the user needs to
        // finish.
        final MainActivity activity = this.activity;
        final Map result;
        // The same monitor guards polling and other Outlook account work, so a start and a poll
        // never overlap.
        synchronized (CloudAccountManager.outlook) {
            final JSONObject config = CloudAccountManager.readJson(activity, "outlook.config");
            final String clientId = config.optString("clientId");
            // A blank client ID fails here, before any network request.
            if (StringChecks.isBlank(clientId)) {
                throw new IllegalArgumentException("Configure your Microsoft Application (client) ID first. Enable public-client flows and delegated Mail.Send/User.Read permissions.");
            }
            // The endpoint is built by outlookEndpoint from the saved config rather than being
            // fixed here.
            final String endpoint = CloudAccountManager.outlookEndpoint("devicecode", config);
            final KeyValue[] form = new KeyValue[2];
            form[0] = new KeyValue("client_id", config.getString("clientId"));
            // offline_access is requested because the poll step rejects a token response that
            // lacks a refresh token.
            form[1] = new KeyValue("scope",
                    "offline_access https://graph.microsoft.com/Mail.Send https://graph.microsoft.com/User.Read");
            // The form is posted with a null third argument.
            final HttpResult response = WebRequests.postForm(endpoint, MapUtils.mapOf(form), null);
            final int code = response.code;
            if (code != 200) {
                final String message = "Microsoft could not start sign-in (HTTP " + code
                        + "). Check the client ID, tenant, public-client flow setting and consent permissions.";
                throw new IllegalArgumentException(message);
            }
            final JSONObject body = response.json();
            final String verificationUri = body.optString("verification_uri");
            // Accepts only the two exact device-login addresses or any address under
            // login.microsoftonline.com, so the user is never shown an unknown link.
            if (!Equality.areEqual(verificationUri, "https://microsoft.com/devicelogin")
                    && !Equality.areEqual(verificationUri, "https://www.microsoft.com/devicelogin")) {
                if (!verificationUri.startsWith("https://login.microsoftonline.com/")) {
                    throw new IllegalArgumentException("Microsoft returned an unexpected sign-in address.");
                }
            }
            final KeyValue[] values = new KeyValue[4];
            final long now = System.currentTimeMillis();
            // Poll interval in seconds, clamped to 5..60 with 5 when absent; a server value of 1
            // becomes 5 and 120 becomes 60.
            final long interval = NumberRanges.coerceIn(body.optLong("interval", 5L), 5L, 60L);
            // Lifetime clamped to 60..1800 seconds, then converted to an absolute time; expires_in
            // 900 gives now + 900000 ms.
            final long expiresAt = NumberRanges.coerceIn(body.optLong("expires_in", 900L), 60L, 1800L) * 1000L + now;
            final CredentialStore store = CredentialStore.instance;
            // nextPoll is set one interval ahead, so a poll that comes sooner returns pending
            // without a request.
            final String device = new JSONObject().put("code", body.getString("device_code")).put("expiresAt", expiresAt)
                    .put("interval", interval).put("nextPoll", interval * 1000L + now).toString();
            // Replaces any earlier pending code, so only the newest sign-in attempt can be polled.
            store.putCredential(activity, "outlook.device", device);
            // getString throws JSONException when user_code is missing.
            values[0] = new KeyValue("userCode", body.getString("user_code"));
            values[1] = new KeyValue("verificationUri", verificationUri);
            values[2] = new KeyValue("expiresAt", (Long) expiresAt);
            values[3] = new KeyValue("interval", (Long) interval);
            // Returned after the lock is released; the values come from the stored entry.
            result = MapUtils.mapOf(values);
        }
        return result;
    }

    /** Polls the Microsoft token endpoint for the pending device-code sign-in. */
    private Object pollOutlookSignIn() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // Exchanges the stored device code for tokens at most once per interval, adapts to
        // slow_down, and on success saves tokens, names the account and clears the pending code.
        final MainActivity activity = this.activity;
        final Map result;
        synchronized (CloudAccountManager.outlook) {
            final JSONObject config = CloudAccountManager.readJson(activity, "outlook.config");
            final JSONObject device = CloudAccountManager.readJson(activity, "outlook.device");
            final long now = System.currentTimeMillis();
            final String deviceCode = device.optString("code");
            // optLong returns 0 for a missing expiresAt, so a device entry without it counts as
            // already expired.
            if (StringChecks.isBlank(deviceCode) || now >= device.optLong("expiresAt")) {
                throw new IllegalArgumentException("The Microsoft sign-in code expired. Start sign-in again.");
            }
            // A missing nextPoll reads as 0, so polling proceeds at once; otherwise an early call
            // returns pending with no request sent.
            if (now < device.optLong("nextPoll")) {
                final KeyValue[] values = new KeyValue[2];
                values[0] = new KeyValue("status", "pending");
                values[1] = new KeyValue("interval", (Long) device.optLong("interval", 5L));
                result = MapUtils.mapOf(values);
            } else {
                // nextPoll is advanced and saved before the request, so even a failed request
                // cannot be retried before the interval passes.
                device.put("nextPoll", device.optLong("interval", 5L) * 1000L + now);
                final CredentialStore store = CredentialStore.instance;
                store.putCredential(activity, "outlook.device", device.toString());
                final String endpoint = CloudAccountManager.outlookEndpoint("token", config);
                final KeyValue[] form = new KeyValue[3];
                form[0] = new KeyValue("grant_type", "urn:ietf:params:oauth:grant-type:device_code");
                form[1] = new KeyValue("client_id", config.getString("clientId"));
                form[2] = new KeyValue("device_code", device.getString("code"));
                final Map formMap = MapUtils.mapOf(form);
                String account = null;
                final HttpResult response = WebRequests.postForm(endpoint, formMap, null);
                // The body is parsed before the status is checked, because error responses carry
                // the error code in JSON.
                final JSONObject tokens = response.json();
                if (response.code != 200) {
                    final String error = tokens.optString("error");
                    // The user has not finished entering the code yet; the schedule set above is
                    // kept.
                    if (Equality.areEqual(error, "authorization_pending")) {
                        final KeyValue[] values = new KeyValue[2];
                        values[0] = new KeyValue("status", "pending");
                        values[1] = new KeyValue("interval", (Long) device.optLong("interval", 5L));
                        result = MapUtils.mapOf(values);
                    } else {
                        if (!Equality.areEqual(error, "slow_down")) {
                            // Any other error drops the pending code, so the next poll reports
                            // that the code expired.
                            store.removeCredential(activity, "outlook.device");
                            throw new IllegalStateException("Microsoft sign-in was declined, expired or blocked by account policy. Start again or contact your administrator.");
                        }
                        // The server asked to poll less often: back off by five seconds, at most one minute.
                        final long interval = device.optLong("interval", 5L) + 5L;
                        // For example an interval of 5 becomes 10, while 58 would become 63 and is
                        // capped at 60.
                        device.put("interval", interval > 60L ? 60L : interval);
                        // Replaces the nextPoll written before the request with one based on the
                        // longer interval.
                        device.put("nextPoll", device.getLong("interval") * 1000L + now);
                        store.putCredential(activity, "outlook.device", device.toString());
                        final KeyValue[] values = new KeyValue[2];
                        values[0] = new KeyValue("status", "pending");
                        values[1] = new KeyValue("interval", (Long) device.getLong("interval"));
                        result = MapUtils.mapOf(values);
                    }
                } else {
                    final String refreshToken = tokens.optString("refresh_token");
                    // Without a refresh token the sign-in can't be kept, so it fails before any
                    // tokens are saved.
                    if (StringChecks.isBlank(refreshToken)) {
                        throw new IllegalArgumentException("Microsoft did not grant ongoing access. Enable offline_access for this public-client app and reconnect.");
                    }
                    // Tokens are saved before the profile lookup, so a failing lookup does not
                    // undo the sign-in.
                    CloudAccountManager.saveOutlookTokens(activity, tokens);
                    JSONObject profile;
                    try {
                        // The profile only supplies a display name; a non-200 response or any
                        // exception falls back to an empty profile.
                        final HttpResult me = WebRequests.request("https://graph.microsoft.com/v1.0/me?$select=mail,userPrincipalName", "GET",
                                tokens.getString("access_token"), null, null, 56);
                        if (me.code == 200) {
                            profile = me.json();
                        } else {
                            profile = new JSONObject();
                        }
                    } catch (Exception e) {
                        profile = new JSONObject();
                    }
                    final String mail = profile.optString("mail");
                    // A JSON null mail field reads as the text null through optString, so that
                    // text is treated as absent.
                    if (!StringChecks.isBlank(mail) && !mail.equals("null")) {
                        account = mail;
                    }
                    // Prefers mail, then userPrincipalName, then the fixed fallback label.
                    config.put("account", account == null ? profile.optString("userPrincipalName", "Microsoft account") : account);
                    final CredentialStore credentials = CredentialStore.instance;
                    credentials.putCredential(activity, "outlook.config", config.toString());
                    // A fresh random generation value is written on every successful sign-in.
                    credentials.putCredential(activity, "outlook.generation", UUID.randomUUID().toString());
                    // Removing the pending code makes any later poll report that the code expired.
                    credentials.removeCredential(activity, "outlook.device");
                    final KeyValue[] values = new KeyValue[2];
                    values[0] = new KeyValue("status", "connected");
                    values[1] = new KeyValue("account", config.optString("account"));
                    result = MapUtils.mapOf(values);
                }
            }
        }
        // Runs after the lock is released and on every normal return, pending included, but not
        // when an exception is thrown.
        DeliveryOutbox.instance.processQueue(activity);
        return result;
    }

    /** Verifies the downloaded update and opens the system installer, or its permission screen. */
    private Object installUpdate() throws PackageManager.NameNotFoundException, IOException, InterruptedException,
            NoSuchAlgorithmException, CertificateEncodingException, JSONException, ApkVerificationException {
        // Checks that a verified package is ready, then opens the installer, or this app's
        // unknown-sources settings page if install permission is missing, waiting on the main
        // thread for the launch.
        final Context context = this.activity;
        // Must run off the main thread, because it blocks on a latch that only a main-thread task
        // can release.
        if (!Equality.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            final JSONObject release;
            synchronized (AppUpdater.lock) {
                final JSONObject state = AppUpdater.loadState(context);
                // Only the ready status is accepted; idle, downloading or failed states are
                // rejected.
                if (!Equality.areEqual(state.optString("status"), "ready")) {
                    throw new IllegalArgumentException("Download and verify the update first.");
                }
                release = state.getJSONObject("release");
            }
            final File file = new File(AppUpdater.updateDir(context), "update.apk");
            // The file is checked against the stored release before the installer sees it;
            // declared as able to throw ApkVerificationException.
            AppUpdater.verifyApk(context, file, release);
            final boolean canRequestPackageInstalls = context.getPackageManager().canRequestPackageInstalls();
            final Intent intent;
            if (!canRequestPackageInstalls) {
                // Without install permission, the user is first sent to grant it for this package,
                // and the caller is told permission_required.
                intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                        Uri.parse("package:" + context.getPackageName()));
            } else {
                // The package is shared through the FileProvider authority packageName + ".files"
                // with read access granted to the installer.
                intent = new Intent("android.intent.action.VIEW")
                        .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".files", file),
                                "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // Fails when no activity on the device can handle the chosen intent.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                final CountDownLatch latch = new CountDownLatch(1);
                final AtomicReference reference = new AtomicReference<>();
                // The activity has to be started on the main thread; wait for it here.
                new Handler(Looper.getMainLooper()).post(new ActivityLauncher(context, intent, reference, latch, 2));
                // Waits up to 10 seconds; once the latch opens, the reference is read as the
                // launch failure, with null meaning success.
                if (latch.await(10L, TimeUnit.SECONDS)) {
                    final Exception failure = (Exception) reference.get();
                    if (failure != null) {
                        throw new IllegalStateException("Android could not open the update installer.", failure);
                    }
                    // The status tells the caller which of the two screens was opened.
                    return Collections.singletonMap("status",
                            canRequestPackageInstalls ? "installer_opened" : "permission_required");
                }
                // Reached only when the main thread did not release the latch in time.
                StateChecks.fail("Android did not open the update installer. Try again.");
                return null;
            }
            StateChecks.fail("Android has no available update installer or installation settings screen.");
            return null;
        }
        CallChecks.fail("Update verification must run in the background.");
        return null;
    }

    /**
     * Runs the branch picked by taskId on the calling thread; any throwable escapes unchanged
     * through rethrow.
     */
    @Override
    public final Object run() {
        try {
            switch (this.taskId) {
                default: {
                    final MainActivity activity = this.activity;
                    // The default branch also covers any unlisted id; the sync runs with false as
                    // its flag.
                    LocalDataStore.sync(activity, false);
                    return null;
                }
                case 18: {
                    final MainActivity activity = this.activity;
                    // Each stored caller draft is turned into a LinkedMap; the list is presized by
                    // CollectionUtils.capacityFor.
                    final ArrayList callerDrafts = FollowUpReminders.KIND_4.readJsonArray(activity, "caller-drafts.bin");
                    final ArrayList<Map> list = new ArrayList<Map>(CollectionUtils.capacityFor(callerDrafts));
                    for (int i = 0; i < callerDrafts.size(); i++) {
                        final Object draft = callerDrafts.get(i);
                        // The cast requires every stored draft to be a JSONObject.
                        list.add(FollowUpReminders.toLinkedMap((JSONObject) draft));
                    }
                    return list;
                }
                case 17: {
                    final MainActivity activity = this.activity;
                    // Returns the absolute path of the directory for the current scope key.
                    return ContentExtractor.getScopeDir(activity, AudioPreparer.currentScopeKey(activity)).getAbsolutePath();
                }
                case 16:
                    return installUpdate();
                case 15:
                    return pollOutlookSignIn();
                case 14:
                    return startOutlookSignIn();
                case 13: {
                    final MainActivity activity = this.activity;
                    final DeliveryOutbox outbox = DeliveryOutbox.instance;
                    // The queue is processed first, so the summary reflects this pass.
                    outbox.processQueue(activity);
                    return outbox.queueSummary(activity);
                }
                case 12:
                    return getDeviceInfo();
                case 11:
                    return fetchReleaseInfo();
                case 10: {
                    // Wipes all local data and credentials of this device.
                    final Context context = this.activity;
                    final LocalDataStore store;
                    final Map result;
                    // The reset flag is tested and set under one monitor, so a second reset
                    // running at the same time is rejected.
                    synchronized (BusinessResetter.instance) {
                        if (BusinessResetter.resetInProgressAll) {
                            throw new IllegalStateException("The device is already being reset.");
                        }
                        BusinessResetter.resetInProgressAll = true;
                        // resetDeadline is bumped once for each reset that gets past the flag
                        // check.
                        BusinessResetter.resetDeadline += 1L;
                        // The finally clears the flag even when a step throws, so a failed reset
                        // can be tried again.
                        try {
                            AnalyticsConsentManager.instance.clear(context);
                            final CloudAccountManager accounts = CloudAccountManager.kind7;
                            synchronized (accounts) {
                                // Consent is saved as false and the change is emitted under the
                                // same monitor, keeping them in step.
                                CloudAccountManager.saveMarketingConsent(context, false);
                                AssistantRuntime.emit("marketingConsentChanged", accounts.loadMarketingConsent(context));
                            }
                            CloudAccountManager.kind3.saveSession(context, null);
                            AssistantJobs.instance.clear(context);
                            AttachmentImports.removeSources(context, null, null, 6);
                            AssistantRuntime.notifyScope("deviceReset");
                            ExtractionCache.clearAll(context);
                            final DeliveryOutbox outbox = DeliveryOutbox.instance;
                            outbox.reset(context, null);
                            MediaPreviews.instance.clearPreviewCache(context);
                            synchronized (FollowUpReminders.KIND_7) {
                                FollowUpReminders.pruneMemoryNamespaces(context, new DispatchFunction(24));
                            }
                            BusinessResetter.resetSettings(new CrmCallbackTask(8));
                            outbox.clearScheduled(context);
                            FollowUpReminders.KIND_8.scheduleReminders(context, new JSONArray());
                            context.getSystemService(NotificationManager.class).cancelAll();
                            // listFiles returns null when the directory can't be read; each
                            // top-level entry goes to deletePrivateData.
                            final File[] listFiles = context.getFilesDir().listFiles();
                            if (listFiles != null) {
                                for (final File file : listFiles) {
                                    BusinessResetter.deletePrivateData(context, file);
                                }
                            }
                            final File[] listFiles2 = context.getCacheDir().listFiles();
                            if (listFiles2 != null) {
                                for (final File file : listFiles2) {
                                    BusinessResetter.deletePrivateData(context, file);
                                }
                            }
                            // AndroidKeyStore must be loaded with a null parameter before its
                            // entries can be queried or deleted.
                            final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                            keyStore.load(null);
                            if (keyStore.containsAlias("crm.circle.cloud.device.v1")) {
                                keyStore.deleteEntry("crm.circle.cloud.device.v1");
                            }
                            store = LocalDataStore.instance;
                            // After the wipe, fresh reset settings are written as the local CRM
                            // data.
                            final String data = BusinessResetter.buildResetSettings(null).toString();
                            LocalDataStore.saveCrmData(context, data);
                            // Only local state is cleared here, so both deletion flags are
                            // reported as false.
                            final KeyValue[] values = new KeyValue[3];
                            values[0] = new KeyValue("reset", Boolean.TRUE);
                            values[1] = new KeyValue("cloudDataDeleted", Boolean.FALSE);
                            values[2] = new KeyValue("externalFilesDeleted", Boolean.FALSE);
                            result = MapUtils.mapOf(values);
                        } finally {
                            BusinessResetter.resetInProgressAll = false;
                        }
                    }
                    // Refreshes the session from the newly written crm.bin after the reset lock is
                    // released.
                    AssistantRuntime.refreshSession(context, store.readEncrypted(context, "crm.bin"));
                    return result;
                }
                case 9: {
                    final MainActivity activity = this.activity;
                    return FollowUpReminders.KIND_3.loadOwnedBusinesses(activity);
                }
                case 8: {
                    final MainActivity activity = this.activity;
                    return CloudAccountManager.kind6.listBusinesses(activity);
                }
                case 7: {
                    // Signs this device out of the cloud account.
                    final MainActivity activity = this.activity;
                    synchronized (CloudAccountManager.kind6) {
                        // The user id and identities are read before the session credential is
                        // removed.
                        final String cloudUserId = CloudAccountManager.getCloudUserId(activity);
                        final JSONObject cloudIdentities = CloudAccountManager.loadCloudIdentities(activity);
                        CloudAccountManager.blockForeignCloudWorkspace(activity, "device");
                        CredentialStore.instance.removeCredential(activity, "cloud.session");
                        // Only the current user's session entry is dropped; the other identities
                        // are written back unchanged.
                        final JSONObject identity = cloudIdentities.optJSONObject(cloudUserId);
                        if (identity != null) {
                            identity.remove("session");
                        }
                        CloudAccountManager.saveCloudIdentities(activity, cloudIdentities);
                        // Pending cloud sync work is cancelled while the lock is still held.
                        CloudSync.cancelPending(activity);
                    }
                    // Refreshes the session from local CRM data after signing out.
                    AssistantRuntime.refreshSession(activity, LocalDataStore.instance.readEncrypted(activity, "crm.bin"));
                    return null;
                }
                case 6: {
                    final MainActivity activity = this.activity;
                    // The result of listBusinesses is discarded; only the stored session
                    // credential is returned.
                    CloudAccountManager.kind6.listBusinesses(activity);
                    return CredentialStore.instance.getCredential(activity, "cloud.session");
                }
                case 5: {
                    final MainActivity activity = this.activity;
                    final String restoreAndLoad = LocalDataStore.instance.restoreAndLoad(activity);
                    // The loaded data is handed to the UI thread and also returned to the caller.
                    activity.runOnUiThread(new UiCallbackTask(activity, restoreAndLoad, 0));
                    return restoreAndLoad;
                }
                case 4: {
                    final MainActivity activity = this.activity;
                    // Returns a new monitor wired to a listener for this activity.
                    return new ConnectivityMonitor(activity, new ConnectivityListener(activity, 1));
                }
                case 3: {
                    final MainActivity activity = this.activity;
                    return new AppVisibility(activity);
                }
                case 2: {
                    final MainActivity activity = this.activity;
                    return new SharedIntentHandler(activity);
                }
                case 1: {
                    final MainActivity activity = this.activity;
                    return ContactsHelper.getContactAccounts(activity);
                }
                case 0: {
                    // Lists phone contacts with their first e-mail address, one entry per phone number.
                    final Context context = this.activity;
                    // Maps contact_id to the first e-mail found for that contact; a null address
                    // is kept as an empty string.
                    final Map<String, String> emailsByContact = new LinkedHashMap<String, String>();
                    // DATA1 holds the address for e-mail rows and the number for phone rows in
                    // ContactsContract.
                    final Cursor emails = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            new String[] { "contact_id", "data1" }, null, null, null);
                    if (emails != null) {
                        try {
                            while (emails.moveToNext()) {
                                final String contactId = emails.getString(0);
                                String email = emails.getString(1);
                                if (email == null) {
                                    email = "";
                                }
                                // putIfAbsent keeps the first e-mail per contact and ignores the
                                // rest.
                                emailsByContact.putIfAbsent(contactId, email);
                            }
                        } catch (Throwable t) {
                            MapUtils.closeSuppressed(emails, t);
                            throw t;
                        }
                        emails.close();
                    }
                    final List<Map> contacts = new ArrayList<Map>();
                    final Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[] { "contact_id", "display_name", "data1" }, null, null,
                            "display_name COLLATE NOCASE ASC");
                    if (phones != null) {
                        try {
                            while (phones.moveToNext()) {
                                String name = phones.getString(1);
                                if (name == null) {
                                    name = "";
                                }
                                final KeyValue namePair = new KeyValue("name", name);
                                String phone = phones.getString(2);
                                if (phone == null) {
                                    phone = "";
                                }
                                final KeyValue phonePair = new KeyValue("phone", phone);
                                // Contacts with no e-mail entry get an empty string.
                                String email = emailsByContact.get(phones.getString(0));
                                if (email == null) {
                                    email = "";
                                }
                                contacts.add(MapUtils.mapOf(namePair, phonePair, new KeyValue("email", email)));
                            }
                        } catch (Throwable t) {
                            MapUtils.closeSuppressed(phones, t);
                            throw t;
                        }
                        phones.close();
                    }
                    // Removes duplicate numbers by comparing them with everything but digits and
                    // plus signs stripped. Because rows are sorted by name, the kept entry is the
                    // one whose name sorts first.
                    final Set<String> seenPhones = new HashSet<String>();
                    final ArrayList<Map> unique = new ArrayList<Map>();
                    for (int i = 0; i < contacts.size(); i++) {
                        final Map contact = contacts.get(i);
                        final String phone = (String) contact.get("phone");
                        final String normalized;
                        if (phone != null) {
                            final Pattern pattern = Pattern.compile("[^0-9+]");
                            // For example "+1 (555) 010-2000" and "+15550102000" both become
                            // "+15550102000", so the second is dropped.
                            normalized = pattern.matcher(phone).replaceAll("");
                        } else {
                            normalized = null;
                        }
                        // HashSet.add returns false for a value already seen; all blank numbers
                        // reduce to the empty string, so only the first of them is kept.
                        if (seenPhones.add(normalized)) {
                            unique.add(contact);
                        }
                    }
                    return unique;
                }
            }
        } catch (Throwable t) {
            // Rethrows the original throwable unwrapped.
            throw rethrow(t);
        }
    }

    /** Rethrows any throwable unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked under erasure, so any throwable, checked ones included,
        // leaves unchanged. The RuntimeException return type lets callers write throw rethrow(t),
        // although the method never returns.
        throw (T) thrown;
    }
}
