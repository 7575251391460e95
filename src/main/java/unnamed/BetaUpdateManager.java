/*
 * Runs a private beta update flow for the app: a review is created against a server release
 * candidate, its APK is downloaded in the background, then verified and handed to the system
 * installer. All shared state lives in static fields guarded by lock, with state holding the
 * current ticket and status and reviewGeneration counting invalidations so long network steps can
 * tell whether they were overtaken. Calls follow an order: createReview yields a review,
 * startDownload claims it and runs DownloadTask on networkExecutor, and installUpdate requires
 * status "ready". Each step shown rechecks the device environment and the signed-in scope, and
 * cancelReview, resetState and pause hand the live connection to ioExecutor instead of closing it
 * on the calling thread.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.content.FileProvider;

import com.belnolia.belnolia_crm.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Private beta updates: one review at a time in the state slot, downloaded and verified by
 * DownloadTask and handed to the installer. An instance is a review's ticket and scope; BetaRequest
 * extends it with the release, and ScopeCache names the same statics.
 */
public class BetaUpdateManager {

    /** The review's ticket (the slot's ticket while the review is current). */
    public final BetaReviewTicket ticket;
    /** The session scope the review was made in. */
    public final ReviewScope scope;

    /**
     * Stores the pair as given; createReview builds its BetaRequest from a fresh ticket whose
     * scope id is taken from the same scope it passes here.
     */
    public BetaUpdateManager(BetaReviewTicket ticket, ReviewScope scope) {
        this.ticket = ticket;
        this.scope = scope;
    }

    /**
     * Guards every static field below; each read-modify-write of state, currentReview,
     * downloadedBytes, errorCode, downloadInProgress, reviewGeneration and the handoff of
     * activeConnection happens inside synchronized (lock).
     */
    public static final Object lock = new Object();

    /**
     * The single review slot: its status string and ticket are what the methods check, starting as
     * "idle" through the static block; the status writes shown here (reviewed, installing, ready,
     * cancelled) all happen while holding lock.
     */
    public static final ArgumentMap state = new ArgumentMap(7, false);
    /**
     * The review last created by createReview; cancelReview and getReview compare request ids
     * against it.
     */
    public static BetaRequest currentReview;
    /**
     * Set only while createReview is fetching metadata, and cleared in its finally block whether
     * the fetch succeeds or throws.
     */
    public static ReviewScope currentScope;
    /**
     * Reset to zero when a review is created and reported as "downloaded" in status maps.
     */
    public static long downloadedBytes;
    /**
     * Error key reported by buildReviewStatus; null means no error, and it is cleared when a
     * review is created or a download is claimed.
     */
    public static String errorCode;
    /**
     * True from a successful claim in startDownload; while set, createReview answers busy and
     * installUpdate refuses with invalid_review.
     */
    public static boolean downloadInProgress;
    /**
     * Incremented by resetState and cancelReview; createReview snapshots it before its network
     * fetch and rejects the result if it moved, e.g. snapshot 4, a cancel during the fetch makes
     * it 5, so the new review fails with scope_changed.
     */
    public static long reviewGeneration;
    /**
     * Volatile so it can be published from another thread; the cancel paths swap it to null under
     * lock, so only one caller takes a given connection to close.
     */
    public static volatile HttpsURLConnection activeConnection;

    /**
     * One thread, so at most one download task runs at a time and later ones queue behind it.
     */
    public static final ExecutorService networkExecutor = Executors.newSingleThreadExecutor();
    /**
     * A separate single thread for closing connections, keeping that work off both the calling
     * thread and the network thread.
     */
    public static final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    /**
     * Posts the installer launch task to the main looper.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        // A fresh process starts with the slot empty, so the first createReview sees "idle".
        state.status = "idle";
    }

    /**
     * Checks the environment, then calls state.bind with this request's ticket and scope id under
     * lock. When isDownloading is set, the signed-in scope is reloaded and compared in full with
     * the request's scope; a difference, for example a workspace switch since the review was made,
     * resets the slot and throws scope_changed. Every call shown passes true.
     */
    public static void syncReviewState(Context hostContext, BetaRequest betaRequest1, boolean isDownloading) throws IOException, NoSuchAlgorithmException {
        requireSecureEnvironment(hostContext);
        synchronized (lock) {
            state.bind(betaRequest1.ticket, betaRequest1.scope.scopeId());
        }
        if (isDownloading && !loadScope(hostContext).equals(betaRequest1.scope)) {
            resetState();
            MethodCallHandler.throwCustomError("scope_changed");
        }
    }

    /**
     * Invalidates whatever is in flight: the generation bump makes a pending createReview fail, a
     * non-idle status becomes "cancelled" while idle stays idle, the ticket is dropped and
     * errorCode records scope_changed.
     */
    public static void resetState() {
        HttpsURLConnection httpsURLConnection;
        synchronized (lock) {
            reviewGeneration += 1L;
            if (!((String) state.status).equals("idle")) {
                state.status = "cancelled";
            }
            state.ticket = null;
            errorCode = "scope_changed";
            // The connection is taken and cleared inside the lock so a concurrent cancel or pause
            // cannot get the same one; the close runs later on ioExecutor.
            httpsURLConnection = activeConnection;
            activeConnection = null;
        }
        if (httpsURLConnection != null) {
            ioExecutor.execute(new Debouncer(5, httpsURLConnection));
        }
    }

    /**
     * Creates a new review in two locked phases around an unlocked metadata fetch. The first phase
     * rejects busy states and records the generation; after the fetch the busy check, environment
     * check, generation and scope are all rechecked, because another thread may have started a
     * download, cancelled or switched account meanwhile. Only then are old files removed, a fresh
     * UUID ticket issued and the slot set to "reviewed".
     */
    public static Map createReview(Context hostContext, Map requestMap) throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException, JSONException {
        ReviewScope targetScope = resolveScope(hostContext, requestMap);
        long generation;
        synchronized (lock) {
            if (downloadInProgress || ((String) state.status).equals("installing")) {
                throw new BetaUpdateException("busy");
            }
            currentScope = targetScope;
            generation = reviewGeneration;
        }
        try {
            // candidateId is validated by requireReviewId before any network work; the fetch
            // itself may run up to its 30 second body deadline plus connect time.
            Release release = fetchReleaseCandidate(hostContext, targetScope, ReviewValidator.requireReviewId(requestMap.get("candidateId")));
            synchronized (lock) {
                if (downloadInProgress || ((String) state.status).equals("installing")) {
                    throw new BetaUpdateException("busy");
                }
                requireSecureEnvironment(hostContext);
                if (reviewGeneration != generation || !loadScope(hostContext).equals(targetScope)) {
                    throw new BetaUpdateException("scope_changed");
                }
                File updateDirectory = getUpdateDirectory(hostContext);
                File[] listFiles = updateDirectory.listFiles();
                if (listFiles != null) {
                    // drop leftovers of earlier reviews before a new one starts
                    ArrayList staleFiles = new ArrayList();
                    int length = listFiles.length;
                    for (int i = 0; i < length; i++) {
                        File file = listFiles[i];
                        if (file.isFile()) {
                            // Matches the names getApkFile produces: a 36 character UUID such as
                            // 123e4567-e89b-12d3-a456-426614174000 followed by .apk or .part;
                            // other files in the directory are kept.
                            Pattern compile = Pattern.compile("[a-f0-9-]{36}\\.(apk|part)");
                            String name = file.getName();
                            name.getClass();
                            if (compile.matcher(name).matches()) {
                                staleFiles.add(file);
                            }
                        }
                    }
                    // Matches are collected first and deleted afterwards; delete results are
                    // ignored, so a file that cannot be removed stays without failing the review.
                    int size = staleFiles.size();
                    int index = 0;
                    while (index < size) {
                        Object staleFile = staleFiles.get(index);
                        index++;
                        ((File) staleFile).delete();
                    }
                }
                // The ticket id doubles as the file name stem; UUID.toString yields lowercase hex
                // with dashes, which is what the cleanup pattern above expects.
                String string = UUID.randomUUID().toString();
                string.getClass();
                // Creation time is on the elapsed realtime clock, which keeps counting in deep
                // sleep and ignores wall clock changes; installUpdate measures the 15 minute
                // expiry against it.
                BetaReviewTicket ticket2 = new BetaReviewTicket(string, targetScope.scopeId(), SystemClock.elapsedRealtime());
                BetaRequest betaRequest1 = new BetaRequest(ticket2, targetScope, release);
                // Asserts the slot is not downloading, verifying or installing; a slot in any of
                // these states throws IllegalStateException instead of being overwritten.
                if (ArraySets.setOf(new String[]{"downloading", "verifying", "installing"}).contains((String) state.status)) {
                    throw new IllegalStateException("Check failed.");
                }
                state.ticket = ticket2;
                state.status = "reviewed";
                currentReview = betaRequest1;
                downloadedBytes = 0L;
                errorCode = null;
                return buildReviewStatus(betaRequest1);
            }
        } finally {
            // currentScope is cleared in every outcome, including busy and scope_changed failures.
            synchronized (lock) {
                currentScope = null;
            }
        }
    }

    /**
     * Cancels only when the request matches the current review on all four keys: reviewId,
     * scopeId, expectedUserId and expectedWorkspaceId; no review or any mismatch gives
     * invalid_review. The generation bump and status change mirror resetState, but errorCode is
     * set to "cancelled".
     */
    public static Map cancelReview(Map requestMap) throws IOException, NoSuchAlgorithmException {
        ReviewValidator.validateRequest("cancelBetaUpdate", requestMap);
        BetaRequest betaRequest1;
        HttpsURLConnection httpsURLConnection;
        synchronized (lock) {
            betaRequest1 = currentReview;
            if (betaRequest1 == null || !betaRequest1.ticket.id.equals(requestMap.get("reviewId")) || !betaRequest1.scope.scopeId().equals(requestMap.get("scopeId")) || !betaRequest1.scope.userId.equals(requestMap.get("expectedUserId")) || !betaRequest1.scope.workspaceId.equals(requestMap.get("expectedWorkspaceId"))) {
                throw new BetaUpdateException("invalid_review");
            }
            reviewGeneration += 1L;
            if (!((String) state.status).equals("idle")) {
                state.status = "cancelled";
            }
            state.ticket = null;
            errorCode = "cancelled";
            httpsURLConnection = activeConnection;
            activeConnection = null;
        }
        if (httpsURLConnection != null) {
            ioExecutor.execute(new Debouncer(5, httpsURLConnection));
        }
        // The ids come from the review captured under lock; currentReview itself is not cleared
        // here.
        return MapUtils.mapOf(
                new Pair("status", "cancelled"),
                new Pair("reviewId", betaRequest1.ticket.id),
                new Pair("scopeId", betaRequest1.scope.scopeId())
        );
    }

    /** The inline cancelBetaUpdate of the bridge: the same as cancelReview. */
    public static Map cancel(Map requestMap) throws IOException, NoSuchAlgorithmException {
        return cancelReview(requestMap);
    }

    /**
     * Called when the activity stops or live audio starts: the running download's connection is
     * closed, so that download (foreground only) ends as failed and startBetaUpdate may claim the
     * review again. The review, a finished download and an opened installer are left as they are.
     */
    public static void pause() {
        // Unlike resetState, this leaves generation, status, ticket and errorCode untouched.
        HttpsURLConnection httpsURLConnection;
        synchronized (lock) {
            httpsURLConnection = activeConnection;
            activeConnection = null;
        }
        if (httpsURLConnection != null) {
            ioExecutor.execute(new Debouncer(5, httpsURLConnection));
        }
    }

    /**
     * Hands a downloaded review to the system installer. After the scope check it requires status
     * "ready", no running download and an age within 15 minutes, then moves the slot to
     * "installing" before the slow checks. The APK is reverified and the release refetched and
     * compared, then either an install view intent or, without install permission, the
     * unknown-sources settings screen is launched on the main thread. Any failure after the move
     * to installing puts the slot back to "ready" for the same ticket.
     */
    public static Map installUpdate(MainActivity mainActivity, BetaRequest betaRequest) {
        try {
            syncReviewState(mainActivity, betaRequest, true);
            synchronized (lock) {
                if (downloadInProgress || !((String) state.status).equals("ready")) {
                    throw new BetaUpdateException("invalid_review");
                }
                // Age on the elapsed clock: created at 1000000 and now 1900000 gives 900000 ms and
                // passes, now 1900001 gives 900001 and throws review_expired; a negative age is
                // rejected too.
                long reviewAge = SystemClock.elapsedRealtime() - betaRequest.ticket.created;
                if (0L > reviewAge || reviewAge >= 900001L) {
                    throw new BetaUpdateException("review_expired");
                }
                state.transition(betaRequest.ticket, LocalizedText.normalize("ready"), "installing");
            }
            try {
                // Uses the finished file named <ticketId>.apk, not the .part name.
                File apkFile = getApkFile(mainActivity, betaRequest, "apk");
                verifyApkFile(mainActivity, apkFile, betaRequest);
                validateRelease(mainActivity, betaRequest);
                // Without permission to install packages, the user is sent to the per-app unknown
                // sources settings instead, and the result reports permission_required.
                boolean canRequestPackageInstalls = mainActivity.getPackageManager().canRequestPackageInstalls();
                // The content URI uses the FileProvider authority packageName + ".files", and flag
                // 1 is FLAG_GRANT_READ_URI_PERMISSION so the receiving installer may read the
                // file.
                Intent installIntent = canRequestPackageInstalls
                        ? new Intent("android.intent.action.VIEW")
                        .setDataAndType(FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".files", apkFile), "application/vnd.android.package-archive")
                        .addFlags(1)
                        : new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + mainActivity.getPackageName()));
                installIntent.getClass();
                // A null from resolveActivity means no activity handles the intent, reported as
                // installer_unavailable before anything is posted.
                if (installIntent.resolveActivity(mainActivity.getPackageManager()) == null) {
                    throw new BetaUpdateException("installer_unavailable");
                }
                // The latch, error holder and launchState are shared with InstallerLaunchTask on
                // the main thread; this thread waits up to 10 seconds for the latch to open.
                final CountDownLatch startLatch = new CountDownLatch(1);
                final AtomicReference<Exception> launchError = new AtomicReference<>();
                final AtomicInteger launchState = new AtomicInteger(0);

                mainHandler.post(new InstallerLaunchTask(mainActivity, betaRequest, launchState, installIntent, launchError, startLatch));

                // When the latch opens in time, an error recorded by the task is rethrown here;
                // otherwise the result names which screen was opened.
                if (startLatch.await(10L, TimeUnit.SECONDS)) {
                    Exception failure = launchError.get();
                    if (failure != null) throw failure;
                    String installerState = canRequestPackageInstalls ? "installer_opened" : "permission_required";
                    return MapUtils.mapOf(
                            new Pair("status", installerState),
                            new Pair("reviewId", betaRequest.ticket.id),
                            new Pair("scopeId", betaRequest.scope.scopeId())
                    );
                }

                // the launch task has not started yet: claim the slot so it will not start late
                if (launchState.compareAndSet(0, 2)) {
                    // Reaching this throw means the swap from 0 to 2 won; when the swap loses
                    // because launchState had already moved, the method returns
                    // installer_handoff_pending instead of an error, and the slot stays
                    // "installing".
                    throw new BetaUpdateException("installer_unavailable");
                }
                return MapUtils.mapOf(
                        new Pair("status", "installer_handoff_pending"),
                        new Pair("reviewId", betaRequest.ticket.id),
                        new Pair("scopeId", betaRequest.scope.scopeId())
                );
            } catch (Exception error) {
                // The rollback checks ticket identity, so a review cancelled or replaced meanwhile
                // is not turned back to "ready".
                synchronized (lock) {
                    if (state.ticket == betaRequest.ticket) {
                        state.transition(betaRequest.ticket, LocalizedText.normalize("installing"), "ready");
                    }
                }
                throw error;
            }
        } catch (Throwable thrown) {
            // Checked exceptions from the latch wait and the launch task leave through this method
            // without a throws clause.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Claims the review for download and queues DownloadTask. A false from claimDownload is not an
     * error: the current status is returned and nothing new is queued. A claim made while a
     * download is already running throws busy; on success errorCode is cleared before the task is
     * queued.
     */
    public static Map startDownload(Context hostContext, BetaRequest betaRequest1) throws IOException, NoSuchAlgorithmException {
        syncReviewState(hostContext, betaRequest1, true);
        synchronized (lock) {
            if (!state.claimDownload(betaRequest1.ticket, betaRequest1.scope.scopeId(), SystemClock.elapsedRealtime())) {
                return buildReviewStatus(betaRequest1);
            }
            if (downloadInProgress) {
                throw new BetaUpdateException("busy");
            }
            downloadInProgress = true;
            errorCode = null;
        }
        // The task runs on the single network thread; the status returned right after reflects the
        // slot as the claim left it.
        networkExecutor.execute(new DownloadTask(hostContext, 11, betaRequest1));
        return buildReviewStatus(betaRequest1);
    }

    /**
     * The scope from resolveScope must equal the review's scope in full, not only by id, and the
     * reviewId must match; otherwise invalid_review.
     */
    public static BetaRequest getReview(Context hostContext, Map requestMap) throws IOException, NoSuchAlgorithmException {
        ReviewScope targetScope = resolveScope(hostContext, requestMap);
        synchronized (lock) {
            BetaRequest betaRequest = currentReview;
            if (betaRequest != null
                    && betaRequest.ticket.id.equals(requestMap.get("reviewId"))
                    && betaRequest.scope.equals(targetScope)) return betaRequest;

            throw new BetaUpdateException("invalid_review");
        }
    }

    /**
     * Accepts the live scope only when the request's expectedUserId, expectedWorkspaceId and
     * scopeId all match it; a request made before a workspace switch carries the old workspace id
     * and fails with scope_changed.
     */
    public static ReviewScope resolveScope(Context hostContext, Map requestMap) throws IOException, NoSuchAlgorithmException {
        requireSecureEnvironment(hostContext);
        ReviewScope targetScope = loadScope(hostContext);
        if (Equality.areEqual(requestMap.get("expectedUserId"), targetScope.userId)
                && Equality.areEqual(requestMap.get("expectedWorkspaceId"), targetScope.workspaceId)
                && Equality.areEqual(requestMap.get("scopeId"), targetScope.scopeId())) {
            return targetScope;
        }
        MethodCallHandler.throwCustomError("scope_changed");
        return null;
    }

    /**
     * Refetches the candidate and requires the result to equal the stored Release, so a candidate
     * that was withdrawn or whose hash, size or notes changed since the review gives
     * candidate_unavailable. The scope is checked before and after because the fetch is a network
     * round trip.
     */
    public static void validateRelease(Context hostContext, BetaRequest betaRequest1) throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException, JSONException {
        syncReviewState(hostContext, betaRequest1, true);
        if (!fetchReleaseCandidate(hostContext, betaRequest1.scope, betaRequest1.release.candidateId).equals(betaRequest1.release)) {
            MethodCallHandler.throwCustomError("candidate_unavailable");
            return;
        }
        syncReviewState(hostContext, betaRequest1, true);
    }

    /**
     * Runs PackageVerifier against the release fields serialized as JSON; any exception it raises
     * is reported only as verification_failed, and the scope is checked again before and after.
     */
    public static void verifyApkFile(Context hostContext, File staleFile, BetaRequest betaRequest1) throws IOException, NoSuchAlgorithmException {
        syncReviewState(hostContext, betaRequest1, true);
        try {
            PackageVerifier.verifyApk(hostContext, staleFile, new JSONObject(betaRequest1.release.toParameterMap()));
        } catch (Exception unused) {
            MethodCallHandler.throwCustomError("verification_failed");
            return;
        }
        syncReviewState(hostContext, betaRequest1, true);
    }

    /**
     * Fetches the beta metadata and turns it into a Release for one candidate. The scope is
     * checked before the request and again after reading, the body is read under a size and time
     * budget, and then approval, candidate uniqueness, distribution, signer, version, SDK and
     * download fields are validated in turn, each failure mapping to its own error key.
     */
    public static Release fetchReleaseCandidate(Context hostContext, ReviewScope targetScope, String candidateId) throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException, JSONException {
        requireSecureEnvironment(hostContext);
        if (!loadScope(hostContext).equals(targetScope)) {
            MethodCallHandler.throwCustomError("scope_changed");
            return null;
        }
        HttpsURLConnection connectionOrNull = openBetaConnection(targetScope, "/api/v1/beta");

        // A whole-body deadline of 30 seconds on the elapsed clock, checked before every read on
        // top of the connection's 20 second timeout per read.
        long l = SystemClock.elapsedRealtime() + 30000L;
        Map javaMap;
        try {
            ReviewValidator.checkHttpStatus(connectionOrNull.getResponseCode());
            InputStream httpsInputStream = connectionOrNull.getInputStream();
            try {
                byte[] buffer = new byte[4096];
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                while (true) {
                    if (SystemClock.elapsedRealtime() > l) {
                        throw new BetaUpdateException("network_unavailable");
                    }
                    // Rechecked per chunk, so a device lock or assistant activity aborts the read
                    // midway.
                    requireSecureEnvironment(hostContext);
                    int read = httpsInputStream.read(buffer);
                    if (read < 0) {
                        break;
                    }
                    // The body is capped at 524288 bytes (512 KiB): with 524000 bytes held, a 4096
                    // byte read gives 528096 and fails as metadata_unavailable before being
                    // written.
                    if (byteArrayOutputStream.size() + read > 524288) {
                        throw new BetaUpdateException("metadata_unavailable");
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                // The body is decoded as UTF-8 and must be a JSON object; nested objects and
                // arrays become maps and lists through jsonToJava.
                javaMap = (Map) jsonToJava(new JSONObject(byteArrayOutputStream.toString("UTF-8")));
                javaMap.getClass();
            } catch (Throwable readError) {
                // The read error stays the primary exception, with any close failure attached to
                // it.
                MapUtils.closeSuppressed(httpsInputStream, readError);
                throw readError;
            }
            httpsInputStream.close();
        } finally {
            // Disconnect runs on every path, including status failures raised by checkHttpStatus.
            connectionOrNull.disconnect();
        }

        requireSecureEnvironment(hostContext);
        if (!loadScope(hostContext).equals(targetScope)) {
            MethodCallHandler.throwCustomError("scope_changed");
            return null;
        }
        // Installed package facts for the comparisons below: version code, signer set, device SDK
        // level and whether arm64-v8a is among the supported ABIs.
        Map packageInfo = PackageVerifier.packageInfo(hostContext);
        String userId = targetScope.userId;
        String email = targetScope.email;
        String packageName = hostContext.getPackageName();
        packageName.getClass();
        Object installedVersionCode = packageInfo.get("versionCode");
        installedVersionCode.getClass();
        long longValue = ((Number) installedVersionCode).longValue();
        Set signerSet = PackageVerifier.signerSet(hostContext);
        int i = Build.VERSION.SDK_INT;
        String[] supportedAbis = Build.SUPPORTED_ABIS;
        supportedAbis.getClass();
        boolean supportsArm64 = Hex.contains(supportedAbis, "arm64-v8a");
        ReviewValidator.requireReviewId(candidateId);
        Map application = ReviewValidator.requireMap(javaMap.get("application"));
        Map consent = ReviewValidator.requireMap(javaMap.get("consent"));
        // The server must name this user as actor, the application must be approved for the
        // signed-in email, and the consent version on the application must equal the current
        // consent version.
        if (!Equality.areEqual(javaMap.get("actorId"), userId)
                || !Equality.areEqual(application.get("status"), "approved")
                || !Equality.areEqual(application.get("playAccountEmail"), email)
                || !ReviewValidator.requireString(60, consent.get("version")).equals(application.get("consentVersion"))) {
            MethodCallHandler.throwCustomError("approval_required");
            return null;
        }
        Object candidatesValue = javaMap.get("candidates");
        List<?> listOrNull = candidatesValue instanceof List ? (List) candidatesValue : null;
        // A missing or non-list candidates field, or more than 20 entries, counts as bad metadata.
        if (listOrNull == null) {
            MethodCallHandler.throwCustomError("metadata_unavailable");
            return null;
        } else if (listOrNull.size() > 20) {
            MethodCallHandler.throwCustomError("metadata_unavailable");
            return null;
        } else {
            ArrayList candidates = new ArrayList(CollectionUtils.copyList(listOrNull));
            for (Object candidate : listOrNull) {
                // requireMap rejects any entry that is not an object, so one malformed candidate
                // fails the whole response.
                candidates.add(ReviewValidator.requireMap(candidate));
            }
            // exactly one candidate must carry the requested id
            Map match = null;
            boolean found = false;
            boolean duplicate = false;
            for (Object entry : candidates) {
                Map candidateMap = (Map) entry;
                if (Equality.areEqual(candidateMap.get("id"), candidateId)) {
                    if (found) {
                        duplicate = true;
                        break;
                    }
                    found = true;
                    match = candidateMap;
                }
            }
            // Two candidates with the same id count as none, so a duplicate leads to
            // candidate_unavailable just as no match does.
            if (duplicate) {
                match = null;
            }
            if (match == null) {
                MethodCallHandler.throwCustomError("candidate_unavailable");
                return null;
            }
            Map distribution = ReviewValidator.requireMap(match.get("distribution"));
            // Only a candidate in testing, offered through the direct channel as a private APK,
            // for exactly the installed package name is usable; the installed package name must
            // also equal one fixed value.
            if (!Equality.areEqual(match.get("status"), "testing") || !Equality.areEqual(distribution.get("channel"), "direct") || !Equality.areEqual(distribution.get("privateApk"), Boolean.TRUE) || !packageName.equals("com.belnolia.belnolia_crm") || !Equality.areEqual(match.get("packageName"), packageName)) {
                MethodCallHandler.throwCustomError("candidate_unavailable");
                return null;
            }
            String signerSha256 = ReviewValidator.requireString(64, match.get("signerSha256"));
            // The signer hash must be 64 characters matching SHA256_PATTERN and agree with the
            // signers of the installed app, or the candidate fails as verification_failed.
            if (!ReviewValidator.SHA256_PATTERN.matches2(signerSha256) || !signerSet.equals(LocalizedText.normalize(signerSha256))) {
                MethodCallHandler.throwCustomError("verification_failed");
                return null;
            }
            // versionCode must be 1..2147483647 and above the installed code, so installed 41
            // accepts 42 but not 41; minSdk must be 26..100 and not above the device level, e.g.
            // minSdk 30 on SDK 29 gives not_compatible.
            long versionCode = ReviewValidator.requireLong(match.get("versionCode"), 1L, 2147483647L);
            int minSdk = (int) ReviewValidator.requireLong(match.get("minSdk"), 26L, 100L);
            if (versionCode <= longValue || minSdk > i) {
                MethodCallHandler.throwCustomError("not_compatible");
                return null;
            }
            String versionName = ReviewValidator.requireString(60, match.get("versionName"));
            // Accepts a dotted triple with an optional suffix: "1.4.2" and "1.4.2-beta.3" pass,
            // "1.4" and "v1.4.2" fail.
            Pattern compile = Pattern.compile("[0-9]+\\.[0-9]+\\.[0-9]+(?:-[A-Za-z0-9.-]+)?");
            versionName.getClass();
            if (!compile.matcher(versionName).matches()) {
                MethodCallHandler.throwCustomError("metadata_unavailable");
                return null;
            }
            Map downloadMetadata = ReviewValidator.requireMap(match.get("downloadMetadata"));
            Map downloads = ReviewValidator.requireMap(match.get("downloads"));
            // arm64 is picked only when the device supports arm64-v8a and the metadata has an
            // arm64 entry; otherwise the universal build is used, and its metadata must then
            // exist.
            String abi = (supportsArm64 && downloadMetadata.containsKey("arm64")) ? "arm64" : "universal";
            Map abiMetadata = ReviewValidator.requireMap(downloadMetadata.get(abi));
            String apkSha256 = ReviewValidator.requireString(64, abiMetadata.get("sha256"));
            // The download link in the metadata must equal the fixed path built from this
            // candidate id and ABI under the update host, the same download form
            // openBetaConnection accepts.
            String expectedDownloadUrl = "https://updates.example/api/v1/beta/candidates/" + candidateId + "/downloads/" + abi;
            if (!ReviewValidator.SHA256_PATTERN.matches2(apkSha256) || !Equality.areEqual(downloads.get(abi), expectedDownloadUrl)) {
                MethodCallHandler.throwCustomError("metadata_unavailable");
                return null;
            }
            Object releaseNotesValue = match.get("releaseNotes");
            String releaseNotes = releaseNotesValue instanceof String ? (String) releaseNotesValue : null;
            // Missing or non-string release notes become empty text; notes longer than 4000
            // characters fail.
            if (releaseNotes == null) {
                releaseNotes = "";
            }
            if (releaseNotes.length() > 4000) {
                MethodCallHandler.throwCustomError("metadata_unavailable");
                return null;
            }
            // The release version must be 0..2147483647, the title at most 160 characters, and the
            // APK size 1..262144000 bytes (250 MiB).
            return new Release(candidateId, ReviewValidator.requireLong(match.get("version"), 0L, 2147483647L), ReviewValidator.requireString(160, match.get("title")), versionName, versionCode, minSdk, packageName, signerSha256, abi, ReviewValidator.requireLong(abiMetadata.get("size"), 1L, 262144000L), apkSha256, releaseNotes);
        }
    }

    /**
     * Builds an unconnected GET to the update host for the metadata path or a download path with a
     * UUID-shaped candidate id and universal or arm64 ABI; any other path fails the check.
     * Redirects are not followed, so a 3xx response is returned as is.
     */
    public static HttpsURLConnection openBetaConnection(ReviewScope targetScope, String path) throws IOException {
        if (!path.equals("/api/v1/beta")) {
            Pattern compile = Pattern.compile("/api/v1/beta/candidates/[a-f0-9-]{36}/downloads/(universal|arm64)");
            if (!compile.matcher(path).matches()) {
                CheckFailures.error("Check failed.");
                return null;
            }
        }
        URL url = new URL("https://updates.example".concat(path));
        URLConnection urlConnection = url.openConnection();
        urlConnection.getClass();
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
        httpsURLConnection.setInstanceFollowRedirects(false);
        // Connect timeout 15 seconds, each read 20 seconds.
        httpsURLConnection.setConnectTimeout(15000);
        httpsURLConnection.setReadTimeout(20000);
        httpsURLConnection.setUseCaches(false);
        httpsURLConnection.setRequestMethod("GET");
        httpsURLConnection.setRequestProperty("Authorization", "Bearer ".concat(targetScope.accessToken));
        httpsURLConnection.setRequestProperty("Cookie", "");
        // Identity encoding requests the body without compression, so the bytes counted against
        // the size limits are the raw body.
        httpsURLConnection.setRequestProperty("Accept-Encoding", "identity");
        // JSON for metadata, the package archive type for downloads.
        httpsURLConnection.setRequestProperty("Accept", path.equals("/api/v1/beta") ? "application/json" : "application/vnd.android.package-archive");
        return httpsURLConnection;
    }

    /**
     * Returns files/updates/beta under app storage, creating it when absent. Its canonical path
     * must equal the expected one, so a directory whose canonical path resolves elsewhere, such as
     * through a symbolic link, is refused.
     */
    public static File getUpdateDirectory(Context hostContext) throws IOException {
        File mkdirs = new File(hostContext.getFilesDir(), "updates/beta");
        if (!mkdirs.isDirectory() && !mkdirs.mkdirs()) {
            CheckFailures.error("Check failed.");
            return null;
        } else if (Equality.areEqual(mkdirs.getCanonicalFile(), new File(hostContext.getFilesDir().getCanonicalFile(), "updates/beta"))) {
            return mkdirs;
        } else {
            CheckFailures.error("Check failed.");
            return null;
        }
    }

    /**
     * Names files <ticketId>.<suffix>; the call shown uses "apk", and the cleanup pattern in
     * createReview also covers "part".
     */
    public static File getApkFile(Context hostContext, BetaRequest betaRequest1, String targetConsumer) throws IOException {
        return new File(getUpdateDirectory(hostContext), betaRequest1.ticket.id + "." + targetConsumer);
    }

    /**
     * Taken under lock, so status, byte count and error describe one moment. The status is the
     * slot's even when the given review is not the current one; message carries the text of a
     * BetaUpdateException for errorCode, and foregroundOnly is always true.
     */
    public static Map buildReviewStatus(BetaRequest betaRequest) throws IOException, NoSuchAlgorithmException {
        synchronized (lock) {
            Pair pair = new Pair("reviewId", betaRequest.ticket.id);
            Pair pair2 = new Pair("scopeId", betaRequest.scope.scopeId());
            Pair pair3 = new Pair("status", (String) state.status);
            Pair pair4 = new Pair("downloaded", downloadedBytes);
            Map releaseMap = betaRequest.release.toParameterMap();
            Pair pair5 = new Pair("release", releaseMap);
            String currentError = errorCode;
            return MapUtils.mapOf(
                    pair,
                    pair2,
                    pair3,
                    pair4,
                    pair5,
                    new Pair("errorCode", currentError),
                    new Pair("message", currentError != null ? new BetaUpdateException(currentError).getMessage() : null),
                    new Pair("foregroundOnly", Boolean.TRUE)
            );
        }
    }

    /**
     * Builds the current scope from the stored cloud session and local workspace data under
     * CloudAccountManager.kind6. The session must exist and have a user whose status is active, a
     * missing status counting as active, and no access notice; the access token must be non-blank,
     * at most 8192 characters and free of ISO control characters, and the email non-blank. These
     * failures give approval_required, while a pending account removal gives scope_changed.
     */
    public static ReviewScope loadScope(Context hostContext) {
        try {
            synchronized (CloudAccountManager.kind6) {
                String credential = CredentialStore.instance.getCredential(hostContext, "cloud.session");
                if (credential == null) throw new BetaUpdateException("approval_required");

                JSONObject session = new JSONObject(credential);

                JSONObject user = session.optJSONObject("user");
                if (user == null)
                    throw new BetaUpdateException("approval_required");
                if (ChannelUtils.hasAccessNotice(session)
                        || !Equality.areEqual(user.optString("status", "active"), "active")) {
                    throw new BetaUpdateException("approval_required");
                }

                String userId = CloudAccountManager.extractUserId(session);
                String accessToken = session.optString("accessToken");
                String email = user.optString("email");

                accessToken.getClass();
                if (!KotlinTextUtils.isBlank(accessToken) && accessToken.length() <= 8192) {
                    boolean hasControlCharacter = false;
                    for (int index = 0; index < accessToken.length(); index++) {
                        if (Character.isISOControl(accessToken.charAt(index))) {
                            hasControlCharacter = true;
                            break;
                        }
                    }
                    if (!hasControlCharacter) {
                        email.getClass();
                        if (!KotlinTextUtils.isBlank(email)) {
                            LocalDataStore localDataStore = LocalDataStore.instance;
                            // Workspace data missing from storage is read as an empty JSON object,
                            // so the removal check and active business id work from "{}".
                            String string = localDataStore.readEncrypted(hostContext, "crm.bin");
                            if (string == null) {
                                string = "{}";
                            }
                            JSONObject workspaceData = new JSONObject(string);
                            if (CloudAccountManager.isAccountRemovalPending(CloudAccountManager.kind9, workspaceData)) {
                                throw new BetaUpdateException("scope_changed");
                            }
                            // The scope combines user, email, token, active business id and the
                            // key from AudioPreparer.currentScopeKey; ReviewScope equality is what
                            // the other methods use to detect a change.
                            return new ReviewScope(userId, email, accessToken, CloudAccountManager.getActiveBusinessId(workspaceData), AudioPreparer.currentScopeKey(hostContext));
                        }
                    }
                }
                throw new BetaUpdateException("approval_required");
            }
        } catch (Throwable thrown) {
            // JSON parse errors and the rest leave as they are, without wrapping.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Throws scope_changed when AssistantRuntime is not ready, has an engine attached or has
     * pending jobs, and otherwise when the keyguard reports the device locked; the keyguard is
     * only consulted once the runtime checks pass.
     */
    public static void requireSecureEnvironment(Context hostContext) {
        boolean blocked;
        if (!AssistantRuntime.isReady() || AssistantRuntime.isEngineAttached() || !AssistantRuntime.pendingJobs.isEmpty()) {
            blocked = true;
        } else {
            blocked = (hostContext.getSystemService(KeyguardManager.class)).isDeviceLocked();
        }

        if (blocked) {
            MethodCallHandler.throwCustomError("scope_changed");
        }
    }

    /**
     * Recursively converts org.json values: objects to LinkedHashMap keeping key order, arrays to
     * ArrayList in index order, JSONObject.NULL to null, and other values unchanged. For example
     * {"a":[1,null]} becomes a map from a to a list holding 1 and null.
     */
    public static Object jsonToJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) value;
            Iterator<String> keys = jsonObject.keys();
            keys.getClass();
            LazyIterable lazyIterable = IteratorsKt.asIterable(keys);
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            for (Iterator keyIterator = lazyIterable.iterator(); keyIterator.hasNext(); ) {
                String key = (String) keyIterator.next();
                linkedHashMap.put(key, jsonToJava(jsonObject.get(key)));
            }
            return linkedHashMap;
        }
        if (!(value instanceof JSONArray)) {
            return Equality.areEqual(value, JSONObject.NULL) ? null : value;
        }
        JSONArray jsonArray = (JSONArray) value;
        IntRange intRangeIndexRange = RangeUtils.indexRange(0, jsonArray.length());
        ArrayList arrayList = new ArrayList(CollectionUtils.copyList(intRangeIndexRange));
        Iterator it = intRangeIndexRange.iterator();
        while (true) {
            IntRangeIterator intRangeIterator = (IntRangeIterator) it;
            if (!intRangeIterator.hasMore) {
                return arrayList;
            }
            int nextInt = intRangeIterator.nextInt();
            arrayList.add(jsonToJava(jsonArray.get(nextInt)));
        }
    }

    // lets checked exceptions pass through methods that do not declare them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw rethrowUnchecked(...).
        throw (T) thrown;
    }
}
