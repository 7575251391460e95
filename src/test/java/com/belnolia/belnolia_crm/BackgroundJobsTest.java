/*
 * Robolectric tests that act as Dart on the native method channel. They either open MainActivity
 * or create CrmAssistantService from the intent the app queued, then attach a fake Dart handler to
 * whichever engine is current. That handler records every native-to-Dart call in toDart and
 * replies with null. Each test then calls channel methods and checks the replies, the refusal
 * messages, the job ledger from assistantWorkStatus, and the events Dart received. Because openApp
 * sets nonce, job requests built before the first openApp carry a null nonce.
 */
package com.belnolia.belnolia_crm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPowerManager;

import unnamed.AssistantRuntime;
import unnamed.MethodCall;
import unnamed.MethodCallCodec;

/**
 * JOBS.md section 2: belnolia.crm/native on the engine that CrmAssistantService keeps when no
 * activity is open, and the assistant job ledger with its service, alarm and events.
 */
public class BackgroundJobsTest extends ChannelHarness {
    /**
     * Sixty-four hex digits, sent as payloadHash in every job request and as parentPayloadHash for
     * child artifacts.
     */
    static final String HASH = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
    /**
     * The state openApp writes: empty settings and a single client c1.
     */
    static final String STATE = "{\"settings\":{},\"clients\":[{\"id\":\"c1\"}]}";
    /**
     * The message the headless engine gives for app actions such as dial.
     */
    static final String REFUSED = "Open Circles AI to use this action. Background work cannot request permissions, open apps, send messages, reset data or export files.";
    /**
     * Kept so close can destroy the service. startService assigns it, and one test assigns it
     * directly.
     */
    ServiceController<CrmAssistantService> service;
    /**
     * Read from assistantWorkStatus in openApp and sent by job() as installationNonce.
     */
    Object nonce;

    /** Twenty contacts named Ann 1..20 for any contacts query. */
    public static final class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 1; i <= 20; i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < row.length; c++) {
                    String column = projection[c];
                    // Columns ending in "id" get the row number, mimetype gets the name item type,
                    // and any other column gets the display text. For the projection {"_id",
                    // "display_name"}, row 3 is {3, "Ann 3"}. Every query returns all 20 rows, so
                    // any limit the tests see comes from the code under test.
                    row[c] = column.endsWith("id") ? i : column.equals("mimetype") ? "vnd.android.cursor.item/name" : "Ann " + i;
                }
                cursor.addRow(row);
            }
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** No activity and no engine: each test starts what Android would start. */
    @Before
    @Override
    public void launch() {
        freshDevice();
        // Exact alarms start out allowed; the scheduling test turns them off and back on itself.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    @After
    @Override
    public void close() {
        // Tests often close the app themselves, so an activity that is already destroyed is
        // skipped.
        if (controller != null && !controller.get().isDestroyed()) closeApp();
        if (service != null) service.destroy();
    }

    /** Plays Dart on the engine that is current now. */
    void attach() {
        // The engine is read anew on each attach because it can change: the scheduling test sees
        // it become null and a new one come up with the service.
        messenger = AssistantRuntime.engine.dartRunner.messenger;
        messenger.setDartHandler(CHANNEL, (message, reply) -> {
            // Each call is decoded and recorded for events(). The encoded null reply gives the
            // native side a successful answer.
            toDart.add(MethodCallCodec.INSTANCE.decodeMethodCall(message));
            reply.reply(MethodCallCodec.INSTANCE.encodeValue(null));
        });
    }

    /** Creates CrmAssistantService from the intent the app gave Android (or none), as Android does. */
    void startService() {
        // Takes the intent the app queued. It is null when the app never started the service, as
        // in the headless test, and the service is then built without one.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(started == null || started.getComponent().getClassName().equals(CrmAssistantService.class.getName()));
        // Creates the service and delivers start id 1, then attaches to the engine the service now
        // holds.
        service = Robolectric.buildService(CrmAssistantService.class, started).create().startCommand(0, 1);
        attach();
    }

    void openApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        attach();
        // Writes the base state before reading the nonce, so every later call runs against a known
        // state.
        call("writeState", "json", STATE);
        nonce = ((Map) call("assistantWorkStatus")).get("installationNonce");
    }

    void closeApp() {
        controller.pause().stop().destroy();
    }

    /** A job request as Dart sends it for the personal business. */
    Map<String, Object> job(String jobId, Object... more) {
        Map<String, Object> request = args("jobId", jobId, "installationNonce", nonce, "principalId", null, "workspaceId", "personal", "payloadHash", HASH);
        // Extra pairs are added after the defaults and replace them. For example, job("j1",
        // "workspaceId", "team_t1_u1") swaps out "personal".
        request.putAll(args(more));
        return request;
    }

    /** The user starts a task in the app, Android starts the service, and the user leaves. */
    void beginInApp(String jobId) {
        openApp();
        // The first call authorizes and activates the job. Repeating it without authorize must
        // report alreadyActive. The service is then started and the app closed, so later calls
        // reach the headless engine.
        assertEquals(args("authorized", true, "active", true, "alreadyActive", false), call("beginAssistantWork", job(jobId, "authorize", true)));
        assertEquals(true, ((Map) call("beginAssistantWork", job(jobId))).get("alreadyActive"));
        startService();
        closeApp();
    }

    /** The error message a call with these arguments answers with. */
    ChannelError refusal(String method, Map<String, Object> arguments) {
        try {
            // A success throws AssertionError, which is not a ChannelError, so it escapes the
            // catch and fails the test. Unlike error, this takes a prepared argument map.
            throw new AssertionError(method + " succeeded with " + call(method, arguments));
        } catch (ChannelError e) {
            return e;
        }
    }

    Map status() {
        return (Map) call("assistantWorkStatus");
    }

    Map jobEntry(String jobId) {
        // A linear scan of the ledger; returns null when no entry has the id.
        for (Object entry : (List) status().get("jobs")) if (jobId.equals(((Map) entry).get("jobId"))) return (Map) entry;
        return null;
    }

    List<Object> events(String name) {
        List<Object> found = new ArrayList<>();
        // Copies out the arguments while holding toDart's monitor.
        synchronized (toDart) {
            for (MethodCall event : toDart) if (event.method.equals(name)) found.add(event.arguments);
        }
        return found;
    }

    @Test
    public void headlessEngineAnswersInlineCallsAndRefusesAppActions() {
        startService();
        // Internet counts as available only with both capabilities: false with none, still false
        // with INTERNET alone, and true once VALIDATED is added.
        assertEquals(false, call("internetAvailable"));
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        assertEquals(false, call("internetAvailable"));
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        assertEquals(true, call("internetAvailable"));

        ChannelError refused = error("dial", "phone", "+15551234567");
        assertEquals("foreground_required", refused.code);
        assertEquals(REFUSED, refused.getMessage());
        ChannelError voice = error("startVoiceCapture", "requestId", "r1");
        assertEquals("foreground_required", voice.code);
        assertEquals("Open the app or explicitly enable wake listening before using voice in the background.", voice.getMessage());
        ChannelError ended = error("writeRealtimeAudio", "requestId", "call-1", "pcm", new byte[2]);
        assertEquals("live_call_unavailable", ended.code);
        assertEquals("This background call has ended.", ended.getMessage());
        // Stopping a call that is not running answers null rather than an error.
        assertNull(call("stopRealtimeAudio", "requestId", "call-1"));
        assertNull(call("getLaunchAction"));
        assertEquals(true, status().get("headless"));
        assertEquals(false, status().get("foreground"));
    }

    @Test
    public void jobLedgerRunsFromBeginToEndOrFailure() {
        beginInApp("j1");
        Map running = status();
        assertEquals(List.of("j1"), running.get("activeJobIds"));
        assertEquals(true, running.get("headless"));
        // Ending the last job marks it finished, empties activeJobIds, and makes the service stop
        // itself.
        assertNull(call("endAssistantWork", "jobId", "j1"));
        assertEquals("finished", jobEntry("j1").get("state"));
        assertEquals(List.of(), status().get("activeJobIds"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        beginInApp("j2");
        assertEquals(List.of("j2"), ((Map) call("assistantRuntimeReady")).get("activeJobIds"));
        // The interruption event is posted asynchronously, hence the wait, and the failed job
        // leaves pendingJobs empty.
        assertNull(call("assistantRuntimeFailed"));
        idleUntil(() -> !events("assistantWorkInterrupted").isEmpty());
        assertEquals(args("jobIds", List.of("j2"), "reason", "initializationFailed"), events("assistantWorkInterrupted").get(0));
        assertEquals("interrupted", jobEntry("j2").get("state"));
        assertEquals("initializationFailed", jobEntry("j2").get("reason"));
        assertTrue(AssistantRuntime.pendingJobs.isEmpty());
    }

    @Test
    public void backgroundWritesNeedARunningJob() {
        beginInApp("j1");
        String state = "{\"settings\":{\"note\":\"x\"},\"clients\":[{\"id\":\"c1\"}]}";
        assertNull(call("writeState", "json", state));
        assertEquals(state, call("readState"));
        // A background write may change ordinary settings but not appLock.
        assertEquals("Open the app to change account or privacy settings.",
                error("writeState", "json", "{\"settings\":{\"note\":\"x\",\"appLock\":true}}").getMessage());
        assertEquals(0, ((Map) call("scheduleReminders", "items", List.of())).get("count"));

        // The sourceHash is the SHA-256 of the state text just written; with it, the document
        // write succeeds.
        String hash = sha256(state);
        Map<String, Object> memory = args("expectedWorkspaceId", "personal", "expectedIdentity", null, "sourceHash", hash,
                "documents", List.of(args("kind", "client", "id", "c1", "json", "{\"a\":1}")));
        assertEquals(1, ((Map) call("writeMemoryDocuments", memory)).get("written"));
        assertEquals("{\"a\":1}", call("readMemoryDocument", "expectedWorkspaceId", "personal", "expectedIdentity", null, "kind", "client", "id", "c1"));
        // The personal business has no lease, so renewal is refused even while a job runs.
        assertEquals("This business does not use an online access lease.",
                error("renewAssistantAccessLease", "leaseUntil", System.currentTimeMillis() + 10000).getMessage());

        // Once the job ends, each write accepted above is refused.
        call("endAssistantWork", "jobId", "j1");
        String none = "No authorized assistant work is active in this business.";
        assertEquals(none, error("writeState", "json", state).getMessage());
        assertEquals(none, error("scheduleReminders", "items", List.of()).getMessage());
        assertEquals("Open this business to prepare its memory.", refusal("writeMemoryDocuments", memory).getMessage());
        assertEquals("No authorized background assistant session is active.",
                error("renewAssistantAccessLease", "leaseUntil", System.currentTimeMillis() + 10000).getMessage());
    }

    @Test
    public void backgroundReadsKeepToTheirLimits() {
        openApp();
        call("setSecret", "key", "openai", "value", "sk-test");
        closeApp();
        startService();
        // A secret saved in the app is readable from the background, but the gmail key is refused.
        assertEquals("sk-test", call("getSecret", "key", "openai"));
        assertEquals(true, call("secretStatus", "key", "openai"));
        assertEquals("This credential is managed by its account connection.", error("getSecret", "key", "gmail").getMessage());
        assertEquals(List.of(), call("deliveryOutbox"));
        assertEquals(List.of(), call("listCallerDrafts"));
        assertEquals("Open the app to review caller notes.", error("ackCallerDrafts", "items", List.of()).getMessage());
        assertEquals("The account changed.", error("restrictCloudSession").getMessage());

        // The three stages give three answers: no permission, then permission with no running job,
        // then a running job.
        assertEquals("Open the app and allow Contacts before requesting a contact lookup.", error("contactsSearch", "query", "Ann").getMessage());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        assertEquals("No authorized assistant work is active in this business.", error("contactsSearch", "query", "Ann").getMessage());
        beginInApp("j1");
        // With 20 matching rows, a limit of 50 is expected to yield 12 results and a limit of 0 to
        // yield 1.
        assertEquals(12, ((List) call("contactsSearch", "query", "Ann", "limit", 50)).size());
        assertEquals(1, ((List) call("contactsSearch", "query", "Ann", "limit", 0)).size());
        // A query of 301 characters is refused.
        assertEquals("Use a shorter contact search.", error("contactsSearch", "query", "a".repeat(301)).getMessage());
    }

    @Test
    public void backgroundCannotAuthorizeNewWork() {
        openApp();
        call("scheduleAssistantJob", job("s1", "dueAt", System.currentTimeMillis() + 60000));
        closeApp();
        // Scheduling in the app does not authorize the job to begin in the background, and the
        // background cannot authorize, schedule or attach media for new jobs.
        assertEquals("This task has no active background authorization.", refusal("beginAssistantWork", job("s1")).getMessage());
        assertEquals("Open the app to authorize this assistant task.", refusal("beginAssistantWork", job("n1", "authorize", true)).getMessage());
        assertEquals("Open the app to approve a scheduled assistant task.",
                refusal("scheduleAssistantJob", job("n2", "dueAt", System.currentTimeMillis() + 60000)).getMessage());
        assertEquals("Open the app to attach media to an assistant task.",
                refusal("persistAssistantJobArtifact", job("n3", "kind", "image", "mime", "image/png", "bytesBase64", "iVBORw0KGgo=")).getMessage());
    }

    @Test
    public void scheduledJobComesDueThroughItsExactAlarm() throws Exception {
        openApp();
        long now = System.currentTimeMillis();
        // Due times in the past, and due times 367 days ahead, are both refused.
        assertEquals("Choose a time within the next year.", refusal("scheduleAssistantJob", job("s1", "dueAt", now - 1)).getMessage());
        assertEquals("Choose a time within the next year.", refusal("scheduleAssistantJob", job("s1", "dueAt", now + 367L * 86400000L)).getMessage());
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertEquals("Enable exact reminders in Android Settings before scheduling assistant work.",
                refusal("scheduleAssistantJob", job("s1", "dueAt", now + 60000)).getMessage());
        ShadowAlarmManager.setCanScheduleExactAlarms(true);

        // Due 1.5 seconds ahead, so the test can wait for it in real time further on.
        long due = System.currentTimeMillis() + 1500;
        assertEquals(args("authorized", true, "scheduled", true, "exact", true, "dueAt", due), call("scheduleAssistantJob", job("s1", "dueAt", due)));
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(due, alarm.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals("com.belnolia.belnolia_crm.ASSISTANT_DUE", fired.getAction());
        assertEquals("circles-job://due/s1", fired.getDataString());
        assertEquals("s1", fired.getStringExtra("jobId"));
        // After cancelling s2, only the s1 alarm remains, and the ledger shows s2 as cancelled.
        call("scheduleAssistantJob", job("s2", "dueAt", due + 60000));
        assertNull(call("cancelAssistantJob", "jobId", "s2"));
        assertEquals(List.of(alarm), alarms.getScheduledAlarms());
        assertEquals("cancelled", jobEntry("s2").get("state"));

        closeApp();
        // Two idle seconds after the app closes, the unused engine is released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull("the engine is let go once nothing uses it", AssistantRuntime.engine);
        Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
        // Waits for the due time and then fires the PendingIntent as AlarmManager would. That
        // queues s1 in pendingJobs before any service exists.
        alarm.operation.send();
        idleUntil(() -> !AssistantRuntime.pendingJobs.isEmpty());
        startService();
        assertEquals(List.of("s1"), ((Map) call("assistantRuntimeReady")).get("pendingDueJobIds"));
        idleUntil(() -> !events("assistantJobDue").isEmpty());
        assertEquals(args("jobIds", List.of("s1")), events("assistantJobDue").get(0));
        // s1 was authorized when it was scheduled in the app, so it may begin without authorize.
        assertEquals(args("authorized", true, "active", true, "alreadyActive", false), call("beginAssistantWork", job("s1")));
        assertEquals(List.of("s1"), status().get("activeJobIds"));
    }

    @Test
    public void artifactsAreServedOnlyToTheirRunningJob() {
        openApp();
        call("beginAssistantWork", job("j1", "authorize", true));
        Map saved = (Map) call("persistAssistantJobArtifact", job("j1", "kind", "image", "mime", "image/png", "bytesBase64", "iVBORw0KGgo="));
        // Here the service starts while the app is still open, and the app is closed afterwards.
        startService();
        closeApp();
        // Reading an artifact needs its id, the job and its sha256.
        Map<String, Object> read = args("artifactId", saved.get("artifactId"), "jobId", "j1", "sha256", saved.get("sha256"));
        assertEquals("iVBORw0KGgo=", ((Map) call("readAssistantJobArtifact", read)).get("bytesBase64"));
        // A child job k1 may save an artifact in the background by naming its parent's id, nonce
        // and payload hash. Twelve base64 characters with one padding character make 8 bytes.
        Map child = (Map) call("persistAssistantJobArtifact", job("k1", "parentJobId", "j1", "parentInstallationNonce", nonce,
                "parentPayloadHash", HASH, "kind", "image", "mime", "image/png", "bytesBase64", "iVBORw0KGgo="));
        assertEquals(8, child.get("size"));
        // An image artifact is refused for audio normalization, and so is an explicit path.
        assertEquals("This saved audio does not match the active task.", refusal("normalizeAssistantJobAudio", read).getMessage());
        read.put("path", "x");
        assertEquals("Use the saved job attachment to prepare this audio.", refusal("normalizeAssistantJobAudio", read).getMessage());
        read.remove("path");

        call("endAssistantWork", "jobId", "j1");
        // After the job ends, reads are refused. After the delete, the message changes to "no
        // longer available".
        assertEquals("No authorized job is using this attachment.", refusal("readAssistantJobArtifact", read).getMessage());
        assertEquals("Invalid assistant job identifier.", error("deleteAssistantJobArtifacts", "jobId", "bad id").getMessage());
        assertNull(call("deleteAssistantJobArtifacts", "jobId", "j1"));
        assertEquals("This assistant attachment is no longer available.", refusal("readAssistantJobArtifact", read).getMessage());
    }

    @Test
    public void stopActionInterruptsJobsAndTheChangesQueuedBeforeIt() throws Exception {
        beginInApp("j1");
        Notification notice = shadowOf(service.get()).getLastForegroundNotification();
        // The latch blocks the executor, so scheduleReminders stays queued while the
        // notification's first action (Stop) fires.
        CountDownLatch busy = new CountDownLatch(1);
        AssistantRuntime.executor.execute(() -> {
            try { busy.await(); } catch (InterruptedException e) { }
        });
        AtomicReference<Object> queued = send("scheduleReminders", "items", List.of());
        notice.actions[0].actionIntent.send();
        idleUntil(() -> !events("assistantWorkInterrupted").isEmpty());
        // Released only after the interruption, so the queued change finds the work already
        // stopped.
        busy.countDown();
        assertEquals("Assistant work was stopped before this queued change began. Review before trying again.", awaitError(queued).getMessage());
        assertEquals(args("jobIds", List.of("j1"), "reason", "userStopped"), events("assistantWorkInterrupted").get(0));
        assertEquals("cancelled", jobEntry("j1").get("state"));
        assertEquals("userStopped", jobEntry("j1").get("reason"));
    }

    @Test
    public void assistantServiceShowsItsWorkAndEndsItAtTheTimeLimits() {
        beginInApp("j1");
        Notification notice = shadowOf(service.get()).getLastForegroundNotification();
        // Checks the foreground notification's id, channel, texts, Stop action and tap target, the
        // importance of both channels, and a wake lock held during the work.
        assertEquals(7481, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("assistant_work", notice.getChannelId());
        assertEquals("Circles AI is finishing your tasks", shadowOf(notice).getContentTitle());
        assertEquals("Tasks in progress \u00b7 1", shadowOf(notice).getContentText());
        assertEquals("Stop", notice.actions[0].title);
        assertEquals(7482, shadowOf(notice.actions[0].actionIntent).getRequestCode());
        assertEquals(MainActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        NotificationManager notifications = service.get().getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel("assistant_work").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, notifications.getNotificationChannel("assistant_attention").getImportance());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("CirclesAI:assistantWork", shadowOf(wakeLock).getTag());
        assertTrue(wakeLock.isHeld());

        // Ten minutes of main-looper time end the job with timeLimit. The service stops itself,
        // and destroying it releases the wake lock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        idleUntil(() -> AssistantRuntime.pendingJobs.isEmpty());
        assertEquals("timeLimit", jobEntry("j1").get("reason"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(wakeLock.isHeld());

        beginInApp("j2");
        // Android's foreground-service timeout callback (start id 1, type 0) ends the job with
        // androidTimeLimit.
        service.get().onTimeout(1, 0);
        idleUntil(() -> !AssistantRuntime.pendingJobs.containsKey("j2"));
        assertEquals("androidTimeLimit", jobEntry("j2").get("reason"));
        service.destroy();

        beginInApp("j3");
        // Destroying the service while a job runs records serviceStopped.
        service.destroy();
        idleUntil(() -> !AssistantRuntime.pendingJobs.containsKey("j3"));
        assertEquals("serviceStopped", jobEntry("j3").get("reason"));

        openApp();
        call("beginAssistantWork", job("j4", "authorize", true));
        service = Robolectric.buildService(CrmAssistantService.class, shadowOf(activity.getApplication()).getNextStartedService());
        // startForeground is made to throw during create. The job records serviceStartFailed and
        // the service stops itself.
        shadowOf(service.get()).setThrowInStartForeground(new IllegalStateException("Android refused"));
        service.create();
        idleUntil(() -> !AssistantRuntime.pendingJobs.containsKey("j4"));
        assertEquals("serviceStartFailed", jobEntry("j4").get("reason"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void signedInTeamWorkKeepsItsLeaseAndRestrictions() {
        openApp();
        call("setCloudSession", "value", "{\"accessToken\":\"tok-0123456789abcdef\",\"user\":{\"id\":\"u1\",\"email\":\"a@b.c\"}}");
        // A team workspace with access epoch 7 and a lease 40 seconds ahead. The job runs as
        // principal u1 in team_t1_u1.
        String team = "{\"settings\":{\"cloudWorkspace\":{\"teamId\":\"t1\",\"userId\":\"u1\",\"role\":\"admin\",\"scope\":\"all\","
                + "\"accessEpoch\":\"7\",\"leaseUntil\":" + (System.currentTimeMillis() + 40000) + "}}}";
        call("writeState", "json", team);
        call("beginAssistantWork", job("j1", "authorize", true, "principalId", "u1", "workspaceId", "team_t1_u1"));
        startService();
        closeApp();

        long lease = System.currentTimeMillis() + 10000;
        Map<String, Object> renew = args("leaseUntil", lease, "expectedWorkspaceId", "team_t1_u1", "expectedIdentity", "u1",
                "accessEpoch", "7", "role", "admin", "scope", "all");
        // A renewal 10 seconds ahead is accepted and echoed back.
        assertEquals(Map.of("leaseUntil", lease), call("renewAssistantAccessLease", renew));
        // About 50 seconds ahead exceeds the 45-second window.
        renew.put("leaseUntil", lease + 40000);
        assertEquals("The verified access expiry must be within 45 seconds.", refusal("renewAssistantAccessLease", renew).getMessage());
        renew.put("leaseUntil", lease);
        renew.put("accessEpoch", "8");
        assertEquals("Business access changed. Open the app to refresh it.", refusal("renewAssistantAccessLease", renew).getMessage());
        // Both the epoch and the workspace are now wrong, and the workspace message is the one
        // expected.
        renew.put("expectedWorkspaceId", "personal");
        assertEquals("The account or business changed.", refusal("renewAssistantAccessLease", renew).getMessage());
        // Downgrading the role in written state is refused.
        assertEquals("Business access changed. Open the app to refresh it.", error("writeState", "json", team.replace("admin", "viewer")).getMessage());

        Map<String, Object> restrict = args("expectedUserId", "u1", "expectedToken", "tok-0123456789abcdef", "legalRequired", true, "deletionPending", false);
        // Sending deletionPending false counts as clearing a restriction and is refused. Without
        // it the call succeeds and interrupts j1 with accessChanged.
        assertEquals("Restrictions cannot be cleared in the background.", refusal("restrictCloudSession", restrict).getMessage());
        restrict.remove("deletionPending");
        assertEquals(true, call("restrictCloudSession", restrict));
        idleUntil(() -> !events("assistantWorkInterrupted").isEmpty());
        assertEquals(args("jobIds", List.of("j1"), "reason", "accessChanged"), events("assistantWorkInterrupted").get(0));
        assertEquals("interrupted", jobEntry("j1").get("state"));
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Lowercase hex of the UTF-8 digest. %02x pads each byte to two digits and prints a
            // negative byte unsigned, so byte -1 becomes "ff".
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            // The checked lookup and encoding exceptions fail the test.
            throw new AssertionError(e);
        }
    }
}
