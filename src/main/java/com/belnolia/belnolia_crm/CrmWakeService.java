package com.belnolia.belnolia_crm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioRecord;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.AdaptiveThresholdDetector;
import unnamed.AssistantRuntime;
import unnamed.DeferredRunnable;
import unnamed.LocalizedText;
import unnamed.MapUtils;
import unnamed.Pair;
import unnamed.Pairs;
import unnamed.StartRequest;
import unnamed.VoiceController;

/**
 * Wake listening: a foreground service (microphone) that keeps the assistant runtime alive and
 * listens on the microphone for someone starting to speak. When speech starts it tells Dart
 * (event wakeListeningState, state "speech"); Dart then pauses the capture (setWakeCapturePaused)
 * to run its own voice turn and resumes it afterwards. Dart's heartbeats and resumes keep
 * lastActivityTime fresh; after IDLE_MS without them the service stops itself.
 *
 * The activity starts it with the extras workspace, principal, access and generation of a
 * StartRequest; the service runs only while that generation is still the current one and the
 * account checks out. generation (also sessionCounter) moves on every start and stop, so a
 * stale start is refused. wakeSession is a start that has not reached a running service yet,
 * pendingStart the start queued for the service. activeService and instance are the running
 * service; stoppedLatch and closeLatch the latch of the last stopped capture, counted down once
 * its microphone is closed.
 *
 * Pausing: stopRequested stops the recorder; the capture thread then closes the microphone,
 * clears recorder and counts down latch. lock guards stopRequested, recorder and latch.
 */
public final class CrmWakeService extends Service implements Runnable {
    public static final AtomicLong generation = new AtomicLong();
    public static final AtomicLong sessionCounter = generation;
    public static volatile StartRequest wakeSession;
    public static volatile StartRequest pendingStart;
    public static volatile CrmWakeService activeService;
    public static volatile CrmWakeService instance;
    public static volatile CountDownLatch stoppedLatch;
    public static volatile CountDownLatch closeLatch;

    /** Time without heartbeat or resume after which wake listening stops. */
    public static final long IDLE_MS = 600000L;

    public final Object lock = new Object();
    public final AtomicBoolean stopped = new AtomicBoolean();
    public final AtomicBoolean closing = stopped;
    public volatile boolean stopRequested;
    /** Counted down when the current capture has closed the microphone; 0 while none is open. */
    public volatile CountDownLatch latch = new CountDownLatch(0);
    public volatile AudioRecord recorder;
    public volatile long lastActivityTime;
    public volatile String workspace;
    public volatile String principal;
    public volatile String access;
    /** Generation of the start this service runs for; -1 until it took one. */
    public volatile long startGeneration = -1L;
    public Thread captureThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AssistantRuntime.initContext(this);
        activeService = this;
        instance = this;
        AssistantRuntime.wakeRequested = true;
        // Background voice turns are handled by Dart in the assistant engine.
        try {
            AssistantRuntime.ensureEngine(this);
        } catch (Exception | AssertionError ignored) {
            // Listening still works; Dart learns of it once an engine runs.
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            goForeground();
        } catch (Exception e) {
            stopped.set(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        long requested = intent != null ? intent.getLongExtra("generation", -1L) : -1L;
        String requestedWorkspace = intent != null ? intent.getStringExtra("workspace") : null;
        String requestedPrincipal = intent != null ? intent.getStringExtra("principal") : null;
        String requestedAccess = intent != null ? intent.getStringExtra("access") : null;
        try {
            if (requested != generation.get()) {
                throw new IllegalStateException("Wake listening was cancelled.");
            }
            Pairs.verifyActiveAccount(this, requestedWorkspace, requestedPrincipal, requestedAccess);
        } catch (Exception e) {
            // A start that is no longer current or whose account changed does not run; the
            // activity's start check then reports it.
            if (captureThread == null) {
                stopped.set(true);
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        workspace = requestedWorkspace;
        principal = requestedPrincipal;
        access = requestedAccess;
        lastActivityTime = SystemClock.elapsedRealtime();
        StartRequest session = wakeSession;
        if (session != null && session.generation == requested) {
            wakeSession = null;
        }
        StartRequest queued = pendingStart;
        if (queued != null && queued.generation == requested) {
            pendingStart = null;
        }
        // Set last: the activity's start check waits for exactly this.
        startGeneration = requested;
        if (captureThread == null) {
            captureThread = new Thread(this, "wake-listening");
            captureThread.start();
        }
        publishState("listening", null);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopped.set(true);
        synchronized (lock) {
            stopRequested = true;
            AudioRecord active = recorder;
            if (active != null) {
                try {
                    active.stop();
                } catch (Exception ignored) {
                }
            }
        }
        if (activeService == this) {
            activeService = null;
        }
        if (instance == this) {
            instance = null;
        }
        AssistantRuntime.wakeRequested = false;
        AssistantRuntime.emit("wakeListeningState", MapUtils.mapOf(new Pair("state", "stopped"), new Pair("reason", null)));
        AssistantRuntime.postPendingWork();
        super.onDestroy();
    }

    /**
     * The capture thread: while the service runs and is not paused, it records, watches the level
     * with an AdaptiveThresholdDetector and reports the start of speech; each recording closes
     * its microphone and counts down its latch when it ends. Opening it again after a pause
     * reports listening.
     */
    @Override
    public void run() {
        // Set while capture is paused: the microphone opening again publishes "listening".
        boolean afterPause = false;
        while (!stopped.get()) {
            if (SystemClock.elapsedRealtime() - lastActivityTime > IDLE_MS) {
                publishState("stopped", "idle");
                Pairs.disableWakeListening(this);
                return;
            }
            AudioRecord record;
            CountDownLatch closed;
            synchronized (lock) {
                if (stopRequested || stopped.get()) {
                    record = null;
                    closed = null;
                } else {
                    closed = new CountDownLatch(1);
                    latch = closed;
                    try {
                        record = VoiceController.createAudioRecord();
                    } catch (Exception e) {
                        closed.countDown();
                        failCapture(e.getMessage());
                        return;
                    }
                    recorder = record;
                }
            }
            if (record == null) {
                afterPause = true;
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            if (afterPause) publishState("listening", null);
            try {
                listen(record);
            } finally {
                synchronized (lock) {
                    recorder = null;
                    afterPause = stopRequested;
                }
                try {
                    record.stop();
                } catch (Exception ignored) {
                }
                record.release();
                closed.countDown();
            }
        }
    }

    private void listen(AudioRecord record) {
        try {
            record.startRecording();
        } catch (Exception e) {
            failCapture(e.getMessage());
            return;
        }
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            failCapture(null);
            return;
        }
        int rate = record.getSampleRate();
        // 20 ms per read.
        byte[] frame = new byte[rate / 50 * 2];
        AdaptiveThresholdDetector detector = new AdaptiveThresholdDetector();
        long startedAt = SystemClock.elapsedRealtime();
        while (!stopped.get() && !stopRequested) {
            int read = record.read(frame, 0, frame.length);
            if (read < 0 || stopRequested || stopped.get()) {
                if (read < 0) failCapture(null);
                return;
            }
            long now = SystemClock.elapsedRealtime();
            if (detector.update(DeferredRunnable.rms(frame, read - read % 2), now - startedAt)) {
                publishState("speech", null);
            }
            if (now - lastActivityTime > IDLE_MS) {
                return;
            }
        }
    }

    /**
     * Ends capture after the microphone failed, reports it and turns wake listening off; a failure
     * while capture is paused or stopping is expected and ignored.
     */
    private void failCapture(String message) {
        if (stopRequested || stopped.get()) {
            return;
        }
        stopped.set(true);
        publishState("error", message != null ? message : "The microphone is unavailable.");
        Pairs.disableWakeListening(this);
    }

    /**
     * Shows state (listening, paused, speech, stopped or error, with an optional reason) in the
     * notification and sends it to Dart as wakeListeningState.
     */
    public void publishState(String state, String reason) {
        try {
            getSystemService(NotificationManager.class).notify(7483, buildNotification(state));
        } catch (Exception ignored) {
            // The notification only mirrors the state.
        }
        AssistantRuntime.emit("wakeListeningState", MapUtils.mapOf(new Pair("state", state), new Pair("reason", reason)));
    }

    public void goForeground() {
        Notification notification = buildNotification("listening");
        if (Build.VERSION.SDK_INT >= 30) {
            startForeground(7483, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startForeground(7483, notification);
        }
    }

    public Notification buildNotification(String state) {
        AssistantRuntime.createNotificationChannels(this);
        // FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT.
        int flags = 201326592;
        PendingIntent content = PendingIntent.getActivity(this, 7488,
                new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), flags);
        return new Notification.Builder(this, "assistant_work")
                .setSmallIcon(R.drawable.ic_crm_notification)
                .setContentTitle(LocalizedText.translate(this, "Wake listening is on"))
                .setContentText(LocalizedText.translate(this, "paused".equals(state)
                        ? "Paused while Circles AI uses the microphone"
                        : "Circles AI listens for you to speak"))
                .setOngoing(true)
                .setContentIntent(content)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .build();
    }
}
