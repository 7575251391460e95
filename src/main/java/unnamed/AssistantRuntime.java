/*
 * Process-wide state and entry points for the assistant. ensureEngine lazily builds one engine
 * with its native channel, voice controller and live-call manager. Events reach Dart through emit
 * and emitAcknowledged, always on the main thread via runOnMain. Background jobs are tracked in
 * pendingJobs, with start times, and in jobStore, with stop reasons: startJob adds a job,
 * interruptJobs marks jobs stopped, and finishJobs clears both on the single-thread executor. The
 * activity's lifecycle calls (setActivityVisible, onActivityFocusChanged, shutdown) update
 * foreground and end or keep the live call. refreshSession re-checks account scope, wake listening
 * and the live call after a session change.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.belnolia.belnolia_crm.CrmAssistantJobReceiver;
import com.belnolia.belnolia_crm.CrmAssistantService;
import com.belnolia.belnolia_crm.CrmLiveCallService;
import com.belnolia.belnolia_crm.CrmWakeService;
import com.belnolia.belnolia_crm.MainActivity;
import com.belnolia.belnolia_crm.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AssistantRuntime {
    public static final AssistantRuntime INSTANCE = new AssistantRuntime();
    /** INSTANCE under the name some callers use. */
    public static final AssistantRuntime instance = INSTANCE;
    /**
     * Target for runOnMain when the caller is on another thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so finishing tasks queued by interruptJobs run one at a time, in the order
     * they were submitted.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Application context, set by initContext; ensureEngine refuses to build without it.
     */
    public static Context appContext;
    /**
     * The cached engine; once set, ensureEngine returns it without building anything.
     */
    public static EngineInstance engine;
    public static BinaryChannel nativeChannel;
    public static VoiceController eventBridge;
    public static WeakReference activityRef = new WeakReference<>(null);
    public static LiveVoiceCallManager runtime;
    /** The same manager as runtime, under the type and name the activity uses. */
    public static NotificationHandler liveCallController;
    /**
     * Written by onActivityFocusChanged only for the tracked activity; read by isReady.
     */
    public static volatile boolean foreground;
    /** True from the activity's first setActivityVisible until it is destroyed. */
    public static volatile boolean activityAttached;
    /**
     * When true, refreshSession schedules wake listening again if it is no longer scheduled.
     */
    public static volatile boolean wakeRequested;
    /**
     * Maps a job id to the elapsedRealtime at which startJob first recorded it; its size is the
     * count shown in the notification.
     */
    public static final ConcurrentHashMap pendingJobs = new ConcurrentHashMap<>();
    public static final StoppedJobRegistry jobStore = new StoppedJobRegistry();
    /** jobStore under the name the job ledger uses. */
    public static final StoppedJobRegistry stopReasons = jobStore;
    public static WeakReference serviceRef = new WeakReference<>(null);

    /**
     * buildNotification calls this each time it runs. Re-creating a channel that already exists
     * under the same id does not add a second one. The work channel is silent and gets a lower
     * importance number than the attention channel.
     */
    public static void createNotificationChannels(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        NotificationChannel channel = new NotificationChannel("assistant_work", LocalizedText.translate(context, "Assistant tasks"), 2);
        channel.setDescription(LocalizedText.translate(context, "Visible while your submitted assistant tasks finish"));
        channel.setSound(null, null);
        manager.createNotificationChannel(channel);
        manager.createNotificationChannel(new NotificationChannel("assistant_attention", LocalizedText.translate(context, "Assistant task attention"), 3));
    }

    public static void emitJobsChanged(Context context) {
        AssistantRuntime.runOnMain(new SendTask(context, 2));
    }

    public static void postPendingWork() {
        AssistantRuntime.runOnMain(new CrmCallbackTask(5));
    }

    /**
     * Records the job's start time and starts the foreground service. A job that jobStore has
     * already marked stopped is refused with the "was stopped" message.
     */
    public static void startJob(Context context, String jobId) {
        AssistantRuntime.initContext(context);
        if (AssistantRuntime.jobStore.stopReason(jobId) == null) {
            Long startedAt = SystemClock.elapsedRealtime();
            ConcurrentHashMap jobs = AssistantRuntime.pendingJobs;
            // putIfAbsent keeps the first start time if the job is already pending, so a repeated
            // start does not reset it.
            Object previous = jobs.putIfAbsent(jobId, startedAt);
            try {
                context.startForegroundService(new Intent(context, CrmAssistantService.class));
                return;
            } catch (Exception e) {
                // The entry is rolled back only if this call added it. remove(key, value) also
                // leaves a newer entry in place. For example, if job "a" was already pending from
                // 1000, previous is 1000 and the failure keeps that entry.
                if (previous == null) {
                    jobs.remove(jobId, startedAt);
                }
                throw new IllegalStateException("Android could not keep this task running. Open the app and try again.", e);
            }
        }
        MethodCallHandler.throwIllegalArgument("This assistant task was stopped. Review it before creating another attempt.");
    }

    /**
     * Returns the one engine, building it on first use. Building must happen on the main thread;
     * off it, CheckFailures.error is called and null is returned. The order is: cache the engine,
     * open the native channel with its handler, create the voice controller, create the live-call
     * manager, set the two callback slots, then run Dart's "main" entrypoint from the loaded
     * bundle. This way the channel and its handler exist before Dart code starts.
     */
    public static EngineInstance ensureEngine(Context context) {
        if (!Equality.areSame(Looper.myLooper(), Looper.getMainLooper())) {
            CheckFailures.error("The assistant engine must start on Android's main thread.");
            return null;
        }
        AssistantRuntime.initContext(context);
        EngineInstance current = AssistantRuntime.engine;
        if (current != null) {
            return current;
        }
        long sequence = EngineInstance.sequence;
        Context engineContext = AssistantRuntime.appContext;
        if (engineContext == null) {
            Equality.throwUninitialized("app");
            // If throwUninitialized returns, this throws a NullPointerException, so execution
            // never continues without a context.
            throw null;
        }
        EngineSettings settings = new EngineSettings();
        EngineInstance created = new EngineInstance(engineContext, null, settings);
        AssistantRuntime.engine = created;
        DartRunner dartRunner = created.dartRunner;
        ChannelMessenger messenger = dartRunner.messenger;
        MethodCallCodec codec = MethodCallCodec.INSTANCE;
        AssistantRuntime.nativeChannel = new BinaryChannel(messenger, "belnolia.crm/native", codec, 10);
        AssistantRuntime.nativeChannel.setCallHandler(new MethodCallHandler(7));

        Context bridgeContext = AssistantRuntime.appContext;
        if (bridgeContext == null) {
            Equality.throwUninitialized("app");
            throw null;
        }
        AssistantRuntime.eventBridge = new VoiceController(bridgeContext, new OpDispatcher(5));

        Context runtimeContext = AssistantRuntime.appContext;
        if (runtimeContext == null) {
            Equality.throwUninitialized("app");
            throw null;
        }
        AssistantRuntime instance = AssistantRuntime.INSTANCE;
        // References to emit and emitAcknowledged, identified by name and JVM signature. The
        // live-call manager sends its events through them.
        TwoArgReference emitRef = new TwoArgReference(2, instance, AssistantRuntime.class, "emit", "emit(Ljava/lang/String;Ljava/util/Map;)V", 0, 0, 0);
        ThreeArgReference emitAcknowledgedRef = new ThreeArgReference(3, instance, AssistantRuntime.class, "emitAcknowledged", "emitAcknowledged(Ljava/lang/String;Ljava/util/Map;Lkotlin/jvm/functions/Function1;)V", 0, 0);
        NotificationHandler manager = new NotificationHandler(runtimeContext, emitRef, emitAcknowledgedRef);
        // The same manager object is published under both fields, for liveCalls and
        // requireRuntime.
        AssistantRuntime.liveCallController = manager;
        AssistantRuntime.runtime = manager;
        CallerCardHelper.cachedCard = new CrmCallbackTask(3);
        CallerCardController.listener = new CrmCallbackTask(4);
        AssetLoader loader = (AssetLoader) ArgumentMap.instance().loader;
        // The asset loader must already be initialized; otherwise the bundle path is unavailable
        // and this fails with an AssertionError.
        if (!loader.initialized) {
            throw new AssertionError("DartEntrypoints can only be created once a FlutterEngine is created.");
        }
        String bundlePath = (String) loader.appInfo.bundlePath;
        dartRunner.executeEntrypoint(new EntrypointSpec(bundlePath, "main"), null);
        return created;
    }

    public static void emit(String event, Map payload) {
        AssistantRuntime.runOnMain(new MultiTask(event, 2, payload));
    }

    /** Hands the value to the callback only the first time it is called for this flag. */
    public static final void completeOnce(AtomicBoolean done, FrameHandler callback, boolean value) {
        // compareAndSet lets exactly one caller win even when several threads race on the same
        // flag.
        if (done.compareAndSet(false, true)) {
            callback.apply(value);
        }
    }

    /**
     * Stops every job that is pending at this moment. Jobs are marked stopped first, so
     * isJobActive turns false at once. Listeners are told next, and the slow finishing work
     * (finishJobs) runs on the executor; callback, when given, runs after it.
     */
    public static void interruptJobs(Context context, String reason, CancelCheck callback) {
        NamedValue[] values = new NamedValue[2];
        Set keys = ((AbstractMap) AssistantRuntime.pendingJobs).keySet();
        List jobIds = ListUtils.toList(keys);
        // Marking comes first, so a job stays in pendingJobs but isJobActive already reports it
        // inactive.
        AssistantRuntime.jobStore.markStopped(jobIds, reason);
        values[0] = new NamedValue("jobIds", jobIds);
        values[1] = new NamedValue("reason", reason);
        AssistantRuntime.emit("assistantWorkInterrupted", MapUtils.of(values));
        // The finishing task calls its follow-up as a Task.
        Task done = callback == null ? null : new Task() {
            @Override
            public Object run() {
                return callback.invoke();
            }
        };
        DeferredTask2 task = new DeferredTask2(context, reason, jobIds, done, 0);
        // Finishing waits behind any earlier finishing task on the single executor thread.
        AssistantRuntime.executor.execute(task);
    }

    /**
     * Removes each id from pendingJobs, ignoring ids that are not there. It then announces the
     * interruption with the same event name and keys as interruptJobs and runs follow-up work on
     * the main thread. An empty list still emits the event.
     */
    public static void removeJobs(List jobIds, String reason) {
        for (String jobId : (List<String>) jobIds) {
            AssistantRuntime.pendingJobs.remove(jobId);
        }
        AssistantRuntime.emit("assistantWorkInterrupted", MapUtils.of(new NamedValue("jobIds", jobIds), new NamedValue("reason", reason)));
        AssistantRuntime.runOnMain(new CrmCallbackTask(0));
    }

    /**
     * Finishes each job with its own stored stop reason, falling back to reason. For example, with
     * ["a","b"], reason "timeout", and "b" stored as "user", "a" finishes with "timeout" and "b"
     * with "user".
     */
    public static void finishJobs(Context context, String reason, List jobIds) {
        for (String jobId : (List<String>) jobIds) {
            try {
                AssistantJobs jobs = AssistantJobs.instance;
                StoppedJobRegistry registry = AssistantRuntime.jobStore;
                String jobReason = registry.stopReason(jobId);
                if (jobReason == null) {
                    jobReason = reason;
                }
                jobs.finishJob(context, jobId, jobReason);
                AssistantRuntime.pendingJobs.remove(jobId);
                // The stopped map is a LinkedHashMap, which is not thread-safe, so removal happens
                // under the registry's monitor.
                synchronized (registry) {
                    ((LinkedHashMap) registry.stopped).remove(jobId);
                }
            } catch (Exception e) {
                // a failing job must not keep the others from being finished
            }
        }
        // This runs even when some finishJob calls threw, so those jobs still leave pendingJobs.
        // Their stop reasons stay in the registry.
        AssistantRuntime.removeJobs(jobIds, reason);
        if (!jobIds.isEmpty()) {
            AssistantRuntime.emitJobsChanged(context);
        }
    }

    /**
     * Both checks are needed. A job interrupted but not yet finished is still in pendingJobs, yet
     * has a stop reason, so it is reported inactive.
     */
    public static boolean isJobActive(String jobId) {
        return AssistantRuntime.pendingJobs.containsKey(jobId) && AssistantRuntime.jobStore.stopReason(jobId) == null;
    }

    /**
     * Re-syncs runtime state after the account session changes. The order is: compare the cached
     * account scope with the stored one and reset on mismatch, post cleanup, stop voice and
     * recover sends when there is an access notice, revoke stale jobs, re-attach or drop the wake
     * session, reschedule wake listening, end a live call that may no longer run, then notify
     * listeners with reason on the main thread.
     */
    public static void refreshSession(Context context, String reason) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        AccountScope scope;
        Object lock = ScopeCache.lock;
        synchronized (lock) {
            // Prefers the current scope. Otherwise it uses the pending review's scope, but only
            // while the state's ticket is that same review's ticket object; the comparison is by
            // identity.
            scope = ScopeCache.currentScope;
            if (scope == null) {
                BetaUpdateManager review = ScopeCache.currentReview;
                if (review != null) {
                    if ((BetaReviewTicket) ScopeCache.state.ticket != review.ticket) {
                        review = null;
                    }
                    if (review != null) {
                        scope = review.scope;
                    } else {
                        scope = null;
                    }
                } else {
                    scope = null;
                }
            }
        }

        if (scope != null) {
            Object matches;
            try {
                matches = ScopeCache.loadScope(context).equals(scope);
            } catch (Throwable e) {
                matches = new FailedResult(e);
            }
            Boolean fallback = Boolean.FALSE;
            // a scope that cannot be loaded counts as changed
            if (!(Boolean) (matches instanceof FailedResult ? fallback : matches)) {
                ScopeCache.resetState();
            }
        }

        MediaOpener.mainHandler.post(new CleanupRunnable(3));
        // Capture and speech are stopped, and interrupted sends recovered, only when the stored
        // session has an access notice.
        if (PermissionManager.hasSessionAccessNotice()) {
            VoiceController bridge = AssistantRuntime.eventBridge;
            if (bridge != null) {
                VoiceController.stopRecording$default(bridge, null, "accountAccessChanged", 1);
            }

            VoiceController activeBridge = AssistantRuntime.eventBridge;
            if (activeBridge != null) {
                activeBridge.cancelSpeech();
            }

            DeliveryOutbox.instance.recoverInterruptedSends(context);
        }

        AssistantJobs.instance.revokeStaleJobs(context);
        AtomicLong generation = CrmWakeService.generation;
        StartRequest wakeSession = CrmWakeService.wakeSession;
        if (wakeSession != null) {
            Object result;
            try {
                // If re-attaching fails, the wake generation counter is bumped and the session is
                // dropped, so it is not re-attached later.
                Entries.attach(context, wakeSession);
                result = EmptyResult.INSTANCE;
            } catch (Throwable e) {
                result = new FailedResult(e);
            }
            if (result instanceof FailedResult) {
                CrmWakeService.generation.incrementAndGet();
                CrmWakeService.wakeSession = null;
            }
        }

        if (AssistantRuntime.wakeRequested) {
            AtomicLong wakeGeneration = CrmWakeService.generation;
            if (!Entries.isScheduled(context)) {
                Entries.schedule(context);
            }
        }

        LiveVoiceCallManager manager = AssistantRuntime.runtime;
        if (manager != null) {
            ActiveCallState call = manager.activeCall;
            if (call != null) {
                Object result;
                try {
                    // ensureCanStart throwing means the call is no longer allowed under the new
                    // scope, so it is finished with "scopeChanged".
                    manager.ensureCanStart(call);
                    result = EmptyResult.INSTANCE;
                } catch (Throwable e) {
                    result = new FailedResult(e);
                }
                if (result instanceof FailedResult) {
                    LiveVoiceCallManager.finishCall$default(manager, call.session.id, "scopeChanged", null, 4);
                }
            }
        }

        Object callLock = CrmLiveCallService.lock;
        ArrayUtils.refresh();
        AssistantRuntime.runOnMain(new NotifyTask(0, reason));
    }

    public static VoiceController requireBridge() {
        VoiceController bridge = AssistantRuntime.eventBridge;
        if (bridge != null) {
            return bridge;
        }

        CheckFailures.error("The assistant runtime is not ready.");
        return null;
    }

    public static LiveVoiceCallManager requireRuntime() {
        LiveVoiceCallManager manager = AssistantRuntime.runtime;
        if (manager != null) {
            return manager;
        }

        CheckFailures.error("The assistant runtime is not ready.");
        return null;
    }

    /**
     * Keeps the application context rather than the one passed in, so the static fields never hold
     * an activity. PermissionManager receives the same context.
     */
    public static void initContext(Context context) {
        Context applicationContext = context.getApplicationContext();
        AssistantRuntime.appContext = applicationContext;
        PermissionManager.appContext = context.getApplicationContext();
    }

    /**
     * Ends the live call with reason, passing no session id. It does nothing before ensureEngine
     * has created the manager.
     */
    public static void notifyScope(String reason) {
        LiveVoiceCallManager manager = AssistantRuntime.runtime;
        if (manager == null) {
            return;
        }

        LiveVoiceCallManager.finishCall$default(manager, null, reason, null, 5);
    }

    /**
     * Builds the ongoing progress notification. Channels are created first so "assistant_work"
     * exists when the builder uses it. Tapping opens MainActivity; the Stop action broadcasts the
     * stop action to the job receiver. With three pending jobs, "{count}" becomes "3".
     */
    public static Notification buildNotification(CrmAssistantService service) {
        AssistantRuntime.createNotificationChannels(service);
        Intent openIntent = new Intent(service, MainActivity.class).addFlags(0x20000000);
        int flags = 201326592;
        PendingIntent contentIntent = PendingIntent.getActivity(service, 7481, openIntent, flags);
        Intent stopAction = new Intent(service, CrmAssistantJobReceiver.class).setAction("com.belnolia.belnolia_crm.ASSISTANT_STOP");
        PendingIntent stopIntent = PendingIntent.getBroadcast(service, 7482, stopAction, flags);
        String progressText = StringUtils.replaceAll(LocalizedText.translate(service, "Tasks in progress \u00B7 {count}"), "{count}", String.valueOf(AssistantRuntime.pendingJobs.size()));
        Notification notification = new Notification.Builder(service, "assistant_work")
                .setSmallIcon(R.drawable.ic_crm_notification)
                .setContentTitle(LocalizedText.translate(service, "Circles AI is finishing your tasks"))
                .setContentText(progressText)
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .setVisibility(0)
                .setCategory("progress")
                .addAction(new Notification.Action.Builder(null, LocalizedText.translate(service, "Stop"), stopIntent).build())
                .build();
        return notification;
    }

    /**
     * True only when the live call belongs to jobId, is connected and kept alive, the manager
     * allows background running, ensureCanStart passes, and the stored settings have
     * aiBackgroundLiveTasks set to true. A missing store is read as "{}", which has no settings,
     * and any thrown error gives false.
     */
    public static boolean isBackgroundAllowed(String jobId) {
        LiveVoiceCallManager manager = AssistantRuntime.runtime;
        boolean allowed = false;
        if (manager != null) {
            ActiveCallState call = manager.activeCall;
            if (call != null && Equality.areSame(call.session.id, jobId) && call.connected && call.keepAlive && manager.canRunInBackground()) {
                Object result;
                try {
                    manager.ensureCanStart(call);
                    String stored = CredentialStore.instance.readEncrypted(manager.context, "crm.bin");
                    JSONObject settings = new JSONObject(stored == null ? "{}" : stored).optJSONObject("settings");
                    if (settings == null || !settings.optBoolean("aiBackgroundLiveTasks", false)) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    result = EmptyResult.INSTANCE;
                } catch (Throwable e) {
                    result = new FailedResult(e);
                }
                if (!(result instanceof FailedResult)) {
                    allowed = true;
                }
            }
        }

        return allowed;
    }

    /**
     * Despite the name, this reports whether the live-call manager exists and currently holds an
     * active call.
     */
    public static boolean isEngineAttached() {
        LiveVoiceCallManager manager = AssistantRuntime.runtime;
        return manager != null && manager.activeCall != null;
    }

    /**
     * Both parts are needed: foreground can remain true after the weakly held activity has been
     * collected.
     */
    public static boolean isReady() {
        return AssistantRuntime.foreground && AssistantRuntime.activityRef.get() != null;
    }

    /**
     * Focus changes from any activity other than the tracked one are ignored.
     */
    public static void onActivityFocusChanged(MainActivity activity, boolean visible) {
        if (AssistantRuntime.activityRef.get() != activity) {
            return;
        }

        AssistantRuntime.foreground = visible;
        if (!visible) {
            LiveVoiceCallManager manager = AssistantRuntime.runtime;
            // On losing focus, the call is ended with "activityPaused" only when background
            // running is not allowed and no call is connected. A connected call survives.
            if (manager == null || !manager.canRunInBackground()) {
                LiveVoiceCallManager current = AssistantRuntime.runtime;
                if (current == null || !current.isCallConnected(null)) {
                    AssistantRuntime.notifyScope("activityPaused");
                }
            }
        }

        Object callLock = CrmLiveCallService.lock;
        ArrayUtils.refresh();
    }

    /**
     * On the main thread the task runs before this returns. From any other thread it is posted, so
     * it runs later, in posting order.
     */
    public static void runOnMain(CancelCheck task) {
        if (Equality.areSame(Looper.myLooper(), Looper.getMainLooper())) {
            task.run();
            return;
        }
        AssistantRuntime.mainHandler.post(new CallbackRunnable(task, 0));
    }

    /** Same as emit. */
    public static void emit2(String event, Map payload) {
        AssistantRuntime.emit(event, payload);
    }

    /** Same as emit. */
    public static void emitEvent(String event, Map payload) {
        AssistantRuntime.emit(event, payload);
    }

    /**
     * Sends the event to Dart on the main thread and hands Dart's answer to onAcknowledged once:
     * true when Dart took it, false when it failed, was not handled, or no channel exists yet.
     */
    public static void emitAcknowledged(String event, Map payload, kotlin.jvm.functions.Function1 onAcknowledged) {
        FrameHandler acknowledged = new FrameHandler() {
            @Override
            public Object handle(Object value) {
                return onAcknowledged.invoke(value);
            }
        };
        AssistantRuntime.runOnMain(new CancelCheck() {
            @Override
            public Object run() {
                BinaryChannel channel = AssistantRuntime.nativeChannel;
                if (channel == null) {
                    acknowledged.invoke(Boolean.FALSE);
                } else {
                    channel.invokeMethod(event, payload, new ChannelReplyResult(new AtomicBoolean(false), acknowledged));
                }
                return Unit.INSTANCE;
            }
        });
    }

    /** Same as completeOnce. */
    public static void runOnce(AtomicBoolean done, FrameHandler callback, boolean value) {
        AssistantRuntime.completeOnce(done, callback, value);
    }

    /**
     * Dart reports its runtime ready: the context is kept and the jobs that came due while it was
     * starting are announced (assistantJobDue).
     */
    public static void ensureRuntime(Context context) {
        AssistantRuntime.initContext(context);
        new JobRunnable(context, 0).run();
    }

    /** Same as isJobActive. */
    public static boolean isRunning(String jobId) {
        return AssistantRuntime.isJobActive(jobId);
    }

    /** True while the tracked activity exists and is neither finishing nor destroyed. */
    public static boolean isActivityOpen() {
        MainActivity activity = (MainActivity) AssistantRuntime.activityRef.get();
        return AssistantRuntime.activityAttached && activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** The app is on screen: same as isReady. */
    public static boolean isAppVisible() {
        return AssistantRuntime.isReady();
    }

    /** A live voice call is held: same as isEngineAttached. */
    public static boolean isLiveCallActive() {
        return AssistantRuntime.isEngineAttached();
    }

    /** Same as isLiveCallActive. */
    public static boolean isCallActive() {
        return AssistantRuntime.isLiveCallActive();
    }

    /** Returns the live-call manager, or fails when ensureEngine has not run yet. */
    public static NotificationHandler liveCalls() {
        NotificationHandler controller = AssistantRuntime.liveCallController;
        if (controller != null) {
            return controller;
        }
        CheckFailures.error("The assistant runtime is not ready.");
        return null;
    }

    /**
     * The activity reports it became visible (onResume) or stopped being visible (onStop). A
     * visible activity becomes the tracked one; then the focus change is applied as in
     * onActivityFocusChanged, which ignores an activity that is not the tracked one.
     */
    public static void setActivityVisible(MainActivity activity, boolean visible) {
        if (visible) {
            AssistantRuntime.initContext(activity);
            // The weak reference is replaced only for a different activity, so resuming the same
            // activity keeps the existing one.
            if (AssistantRuntime.activityRef.get() != activity) {
                AssistantRuntime.activityRef = new WeakReference<>(activity);
            }
            AssistantRuntime.activityAttached = true;
        }
        AssistantRuntime.onActivityFocusChanged(activity, visible);
    }

    /**
     * Ends what the closed activity was using: the live call and, unless wake listening keeps
     * voice available in the background, voice capture and spoken replies, each with reason.
     */
    public static void shutdown(String reason) {
        AssistantRuntime.notifyScope(reason);
        VoiceController bridge = AssistantRuntime.eventBridge;
        Context context = AssistantRuntime.appContext;
        // When there is no context, wake listening cannot be checked, so capture and speech are
        // stopped anyway.
        if (bridge != null && (context == null || !Entries.isWakeListeningEnabled(context))) {
            VoiceController.stopRecording(bridge, null, reason, 1);
            bridge.cancelSpeech();
        }
    }

    /** Releases the runtime once nothing uses it any more (see postPendingWork). */
    public static void cleanup() {
        AssistantRuntime.postPendingWork();
    }
}
