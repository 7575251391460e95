/*
 * Hosts the Flutter screen of the CRM app and answers every native call from Dart.
 * dispatchBridgeCall routes each method name to one of three outcomes: a direct reply, a task on
 * one of the single-thread executors, or a permission dialog or system screen whose callback
 * replies later. At most one permission request and one launched-for-result screen may be open at
 * once; they are held in permissionCallback and pendingFileChooser and answered in
 * onRequestPermissionsResult (code 8201) and onActivityResult (8202, plus 7310 for the Gmail
 * account pick). Launch intents become a launchData map that Dart either fetches once through
 * getLaunchAction or receives through openRecord and openLiveCall. The lifecycle methods track
 * appVisible, stop voice capture, recording and location work when the screen stops, and cancel
 * signals and shut down executors in onDestroy.
 */
package com.belnolia.belnolia_crm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.biometrics.BiometricPrompt;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.Window;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AccountIds;
import unnamed.AccountSession;
import unnamed.Action;
import unnamed.ActivityAction;
import unnamed.AllowedMethods;
import unnamed.AnalyticsConsentManager;
import unnamed.AppUpdates;
import unnamed.ArgumentMap;
import unnamed.AttachmentGuard;
import unnamed.ArraySets;
import unnamed.AssistantRuntime;
import unnamed.AttachmentImports;
import unnamed.BackupExporter;
import unnamed.BackupRequest;
import unnamed.BackupUtils;
import unnamed.BaseActivity;
import unnamed.BetaUpdateManager;
import unnamed.BinaryChannel;
import unnamed.BridgeDispatcher;
import unnamed.BridgeTask;
import unnamed.BusinessResetter;
import unnamed.BusinessState;
import unnamed.CalendarFiles;
import unnamed.CallStates;
import unnamed.CallerCardController;
import unnamed.CallerCardHelper;
import unnamed.CameraCaptureCallback;
import unnamed.CancelCheck;
import unnamed.CardRunnable;
import unnamed.ChainedCallback;
import unnamed.Checks;
import unnamed.Closeables;
import unnamed.CloudAccountManager;
import unnamed.CollectionSizeUtils;
import unnamed.CollectionUtils;
import unnamed.ContactsObserver;
import unnamed.ContactsTask;
import unnamed.CredentialStore;
import unnamed.CrmCallbackTask;
import unnamed.CustomerHandoffNotifier;
import unnamed.Debouncer;
import unnamed.DeferredTask;
import unnamed.DelayedCheck;
import unnamed.DelayedTask;
import unnamed.DeliveryOutbox;
import unnamed.Dialogs;
import unnamed.DisplayContextHelper;
import unnamed.DocumentPickCallback;
import unnamed.EmptyList;
import unnamed.EmptyMap;
import unnamed.EngineInstance;
import unnamed.ErrorReplier;
import unnamed.ErrorReporter;
import unnamed.EventChannel;
import unnamed.ExportBackupCallback;
import unnamed.Failure;
import unnamed.FenceScopeKey;
import unnamed.FocusAction;
import unnamed.FocusDecision;
import unnamed.ForegroundCompat;
import unnamed.Function2;
import unnamed.GmailTokenCallback;
import unnamed.GrantedResultTask;
import unnamed.ImportLimits;
import unnamed.ImportTask;
import unnamed.IndexRanges;
import unnamed.IntRange;
import unnamed.ListUtils;
import unnamed.LiveVoiceCallManager;
import unnamed.LocationLookup;
import unnamed.LocationPermissionCallback;
import unnamed.MapUtils;
import unnamed.MediaOpener;
import unnamed.MediaPreviews;
import unnamed.MediaRequestTask;
import unnamed.Messages;
import unnamed.MethodCall;
import unnamed.MethodResult;
import unnamed.NotificationHandler;
import unnamed.NotificationLanguage;
import unnamed.Pair;
import unnamed.Pairs;
import unnamed.PasskeyManager;
import unnamed.PendingAction;
import unnamed.PendingCallRequest;
import unnamed.PermissionCallback;
import unnamed.PermissionResultHandler;
import unnamed.PermissionState;
import unnamed.PickFilesCallback;
import unnamed.PickResultCallback;
import unnamed.ProgressReporter;
import unnamed.PromptSteps;
import unnamed.RangeIterator;
import unnamed.ResultTask;
import unnamed.ReviewValidator;
import unnamed.RoleSupport;
import unnamed.Sampling;
import unnamed.SaveTextFileCallback;
import unnamed.SharedFileManager;
import unnamed.SharedIntentHandler;
import unnamed.StandardCodec;
import unnamed.StartRequest;
import unnamed.StringReplacer;
import unnamed.StringUtils;
import unnamed.SynchronizedLazy;
import unnamed.TaggedCallback;
import unnamed.UnlockCallback;
import unnamed.VoiceCapture;
import unnamed.VoiceController;
import unnamed.VoicePreviewPlayer;
import unnamed.WakeStartTask;
import unnamed.WebBridgeTask;
import unnamed.MethodChannelResult;

/**
 * Holds the state that the bridge calls, the permission and activity-result callbacks and the
 * lifecycle methods share: the pending permission callback, the pending chooser, the voice and
 * memo-recording fields and the launch payload. Work that may block goes to ioExecutor,
 * backgroundExecutor or mediaExecutor. Each of these is a single thread, so tasks on one executor
 * run in the order they were queued.
 */
public final class MainActivity extends BaseActivity {

    /**
     * Zero, copied into every marker constant in the next declaration.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Read by helpers only to make sure this class is initialized; the values are never used.
     */
    public static final int DELAY_MS = DEFAULT_VALUE, IMPORT_REQUEST_CODE = DEFAULT_VALUE, STATE = DEFAULT_VALUE,
            classInitMarker = DEFAULT_VALUE, initMarker = DEFAULT_VALUE, initToken = DEFAULT_VALUE,
            requestCode = DEFAULT_VALUE, stateCode = DEFAULT_VALUE;

    /**
     * Queues work on ioExecutor, wrapped in a CardRunnable together with the activity and the
     * reply, and returns at once without replying. Because ioExecutor is a single thread, state
     * reads and writes sent this way run one after another in the order dispatchBridgeCall
     * received them.
     */
    public static void runInBackground(MainActivity activity, MethodResult result, Action work) {
        activity.ioExecutor.execute(new CardRunnable(12, work, activity, result));
    }

    /**
     * Turns an exception into an error reply with no details. ActivityNotFoundException and
     * SecurityException get fixed messages that ignore the exception text. Any other exception
     * passes its own message through, so an IllegalStateException("x") replies with message x, and
     * one with a null message gets the generic retry text.
     */
    public static void replyWithError(ErrorReplier result, Exception exception) {
        String message;
        if (exception instanceof ActivityNotFoundException) {
            message = "No app is available for this action. Install a compatible app and try again.";
        } else if (exception instanceof SecurityException) {
            message =
                    "Permission is required for this action. Check Beacon Desk in Android settings.";
        } else {
            String raw = exception.getMessage();
            message =
                    raw != null
                            ? raw
                            : "This action could not be completed. Please try again.";
        }
        // Every mapped exception shares the CRM_ACTION_FAILED code, so Dart can tell them apart
        // only by the message.
        result.error("CRM_ACTION_FAILED", message, null);
    }

    /**
     * Reads a String argument and gives an empty string when it is absent or null. A value of
     * another type fails the cast with ClassCastException; it is not converted.
     */
    public static String stringArg(ArgumentMap call, String key) {
        return argOrDefault(call, key, "");
    }

    /**
     * Returns the fallback only for a missing or null argument, so an empty string sent by Dart is
     * kept: argOrDefault(call, "mime", "text/plain") returns "" when Dart sent "".
     */
    public static final String argOrDefault(ArgumentMap call, String key, String fallback) {
        String value = (String) call.argument(key);
        return value != null ? value : fallback;
    }

    /** argOrDefault under the name BackgroundOperation uses. */
    public static final String stringArgument(ArgumentMap call, String key, String fallback) {
        return argOrDefault(call, key, fallback);
    }

    /**
     * Built on the first getValue. handleLaunchIntent casts the value to SharedIntentHandler, so
     * it is only built once a SEND intent arrives.
     */
    public final SynchronizedLazy intentParserLazy =
            new SynchronizedLazy(new WebBridgeTask(this, 2));
    /**
     * The passkey calls cast this value to PasskeyManager. onDestroy and passkeyAvailable also
     * call getValue, which builds the manager even when no passkey request ran.
     */
    public final SynchronizedLazy passkeyManagerLazy =
            new SynchronizedLazy(new WebBridgeTask(this, 3));
    public final SynchronizedLazy deferredServiceLazy =
            new SynchronizedLazy(new WebBridgeTask(this, 4));
    /**
     * The executor behind runInBackground. onDestroy shuts it down after the other two and after
     * cancelRecording; shutdown lets tasks already queued finish and refuses new ones.
     */
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    /**
     * Runs the ReviewValidator calls and the app update check and install. Keeping them apart from
     * ioExecutor means a long update task does not hold up the state reads and writes queued
     * there.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Payload that handleLaunchIntent builds from the launching intent; null when the intent
     * carried nothing to open. getLaunchAction hands it to Dart and then clears it, so Dart
     * fetches each payload once that way.
     */
    public Map launchData;
    /**
     * Set in configureFlutterEngine from the runtime. Code that sends events on it checks for null
     * and fails through Checks.throwUninitialized if the engine has not been configured yet.
     */
    public BinaryChannel bridgeChannel;
    /**
     * Starts true, so the first applyAppSettings that finds the lock enabled does not clear
     * notifications. Only a change from off to on does that.
     */
    public boolean appLockActive = true;
    /**
     * True between onResume and onStop. While it is false, several calls refuse to open pickers,
     * permission dialogs or links, and processPendingSession waits.
     */
    public boolean appVisible = true;
    /**
     * The one permission request in flight, answered by onRequestPermissionsResult for request
     * code 8201. While it is non-null, requestPermission and requestLocationPermission refuse a
     * second request rather than overwrite it.
     */
    public ProgressReporter permissionCallback;
    /**
     * Cancellation handle of the biometric prompt opened by authenticateDevice. While it is set, a
     * second unlock request fails; onDestroy cancels it.
     */
    public CancellationSignal unlockSignal;
    /**
     * The single screen launched for a result through startFileSelection, delivered in
     * onActivityResult under request code 8202. While it is non-null, another picker, camera or
     * security screen is refused until the result arrives or the launch fails.
     */
    public TaggedCallback pendingFileChooser;
    /**
     * Recorder of the foreground voice memo; non-null means a memo is running. A running memo
     * blocks voice capture, live audio and voice previews. cancelRecording and
     * stopRecordingAndSave set it back to null.
     */
    public MediaRecorder recorder;
    /**
     * Output file of the running memo. cancelRecording deletes it, and so does a failed
     * stopRecordingAndSave.
     */
    public File recordingFile;
    /**
     * Active business id captured when the memo started. stopRecordingAndSave refuses to register
     * the file if the active business has changed by then.
     */
    public String recordingBusinessId;
    /**
     * Runs media preview, extraction release and readable-preview requests, so heavy media work
     * queues separately from the tasks on ioExecutor.
     */
    public final ExecutorService mediaExecutor = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler shared by the contacts observer and scheduledCheck. onDestroy removes
     * scheduledCheck from it so the check cannot run after the activity is gone.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Debounced check built with mode 14 and this activity; onDestroy removes it from mainHandler.
     */
    public final Debouncer scheduledCheck =
            new Debouncer(14, this);
    /**
     * Handle of an outstanding location lookup. It is cancelled when the screen stops, when device
     * data is reset and in onDestroy.
     */
    public LocationLookup closeHandle;
    /**
     * Set once by registerContactsObserver and unregistered in onDestroy; while it is non-null, a
     * second observer is not registered.
     */
    public ContactsObserver contactsObserver;
    /**
     * Set when onStop discards a running memo, so stopRecordingAndSave can say the app left the
     * foreground instead of reporting that no recording exists.
     */
    public boolean recordingInterrupted;
    /**
     * Created in configureFlutterEngine with the voicePreview event channel. It is stopped before
     * other audio starts and when the screen stops or is destroyed.
     */
    public VoicePreviewPlayer voicePreviewPlayer;
    /**
     * Request id of a voice capture that is waiting for the microphone permission. It blocks
     * another capture, live voice and previews. onStop, cancelVoiceCapture and stopVoiceCapture
     * report it to Dart as cancelled and clear it.
     */
    public String pendingVoiceRequestId;
    /**
     * Clip id of a picker whose launch failed. processPendingSession uses it to end the live-call
     * focus session that startFileSelection began for that picker.
     */
    public String pendingSessionId;
    /**
     * The runtime's VoiceController, set in configureFlutterEngine. The voice calls read its
     * capture and speakingRequestId fields to decide whether audio is busy.
     */
    public VoiceController assistantSession;

    /**
     * Starts the live call for session once the microphone permission is settled. A background
     * call needs the activity open, the request still pending in the runtime and notifications
     * allowed; it then hands the request to CrmLiveCallService and starts that service in the
     * foreground. A foreground call runs on the controller's executor instead. In both cases the
     * reply goes out through a callback object, not from this method.
     */
    public static final void beginLiveCall(
            PermissionState session,
            MainActivity activity,
            NotificationHandler controller,
            MethodResult result) {
        // runsInBackground chooses between the service path here and the in-process path at the
        // end of the method.
        if (session.runsInBackground) {
            String requestId = session.request.id;
            // Mode 2 callback built from the controller, session, activity and reply. The service
            // path passes it both to the pending request and to the delayed check.
            ChainedCallback onStarted = new ChainedCallback(controller, session, activity, result, 2);
            // Each gate refuses before any shared state is touched, so a refused start leaves
            // CrmLiveCallService's slots unchanged.
            if (!AssistantRuntime.isActivityOpen()) {
                Dialogs.reject("Start the live call while Beacon Desk is open.");
                return;
            }
            // A request that was cancelled while the permission dialog was showing is no longer
            // pending in the runtime, so it is refused here and not started.
            if (!AssistantRuntime.liveCalls().isRequestPending(requestId)) {
                Dialogs.reject("This live call was cancelled before permission completed.");
                return;
            }
            if (!ListUtils.notificationsEnabled(activity)) {
                Dialogs.reject("Allow notifications so the background call always has a Stop control.");
                return;
            }
            // Pairs the request id with the callback in the object the service reads from
            // pendingRequest.
            PendingCallRequest pending = new PendingCallRequest(requestId, onStarted);
            // The slot is claimed under CrmLiveCallService.lock, so only one request waits for the
            // service at a time. If a request is still pending or active, the start throws instead
            // of replacing it.
            synchronized (CrmLiveCallService.lock) {
                if (CrmLiveCallService.pendingRequest != null || CrmLiveCallService.activeRequest != null) {
                    throw new IllegalStateException("The previous background call is still closing.");
                }
                CrmLiveCallService.pendingRequest = pending;
            }
            // If startForegroundService throws, the slot claimed above is released before the
            // exception leaves this method.
            try {
                activity.startForegroundService(
                        new Intent(activity, CrmLiveCallService.class).putExtra("requestId", requestId));
            } catch (Exception exception) {
                synchronized (CrmLiveCallService.lock) {
                    // Cleared only while the slot still holds this request, so a request placed by
                    // a later start in the meantime survives; the original exception then
                    // propagates.
                    if (CrmLiveCallService.pendingRequest == pending) {
                        CrmLiveCallService.pendingRequest = null;
                    }
                }
                throw exception;
            }
            // After 5000 ms on the main thread, DelayedCheck runs with onStarted and this request.
            // The method itself returns without waiting for the service.
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedCheck(onStarted, 13, pending), 5000L);
            return;
        }
        // In-process path: a mode 3 task holding the activity and the reply follows the call work
        // on the controller's executor, off the calling thread.
        ResultTask onDone = new ResultTask(activity, result, 3);
        controller.executor.execute(new CardRunnable(9, controller, session, onDone));
    }

    /**
     * beginLiveCall under the names the permission steps use; the controller is the runtime's
     * NotificationHandler.
     */
    public static final void startLiveCall(
            PermissionState session, MainActivity activity, LiveVoiceCallManager controller, MethodResult result) {
        // The cast needs the manager passed in to be a NotificationHandler; any other
        // implementation fails here with ClassCastException.
        beginLiveCall(session, activity, (NotificationHandler) controller, result);
    }

    /**
     * Same body and cast as startLiveCall, for callers that use this name.
     */
    public static final void handleLiveCall(
            PermissionState session, MainActivity activity, LiveVoiceCallManager controller, MethodResult result) {
        beginLiveCall(session, activity, (NotificationHandler) controller, result);
    }

    /**
     * Turns on wake listening after the microphone permission is granted. It refuses when the
     * screen has stopped, a live call runs, the runtime's activity is not open, or a previous wake
     * service is still closing. Otherwise it retargets a running CrmWakeService or starts a new
     * one. It then posts a readiness task with a 3000 ms deadline that replies through onReady.
     */
    public static final void enableWakeListening(
            MainActivity activity, StartRequest request, MethodResult result) {
        // Checked first because the permission result can arrive after onStop; a stopped screen
        // cancels the start.
        if (!activity.appVisible) {
            Dialogs.reject("Wake listening was cancelled when the app closed.");
            return;
        }
        if (AssistantRuntime.isLiveCallActive()) {
            ErrorReporter.illegalState("End the live voice call before enabling wake listening.");
            return;
        }
        if (!AssistantRuntime.isActivityOpen()) {
            Dialogs.reject("Open Beacon Desk to enable the microphone.");
            return;
        }
        // prepareWake runs before the closing checks below, so whatever it sets up for this
        // request is in place before a service is reused or started.
        Pairs.prepareWake(activity, request);
        // A close latch still at count 1 means the previous service has not finished closing. The
        // request is refused rather than overlapping that close, and can be retried.
        CountDownLatch closing = CrmWakeService.closeLatch;
        if (closing != null && closing.getCount() == 1L) {
            ErrorReporter.illegalState("The previous microphone session is closing. Try again.");
            return;
        }
        // A running service is reused through its static instance. Its workspace, principal and
        // access are checked against this activity before anything is changed.
        CrmWakeService service = CrmWakeService.instance;
        if (service != null) {
            Pairs.checkWakeIdentity(activity, service.workspace, service.principal, service.access);
            // A service that is already closing cannot take the request, even though it is still
            // the instance.
            if (service.closing.get()) {
                Dialogs.reject("The previous wake session is closing. Try again.");
                return;
            }
            // The new generation marks this request as the current start. pendingStart is cleared
            // so an older queued start cannot override it before refreshWake runs.
            service.startGeneration = request.generation;
            CrmWakeService.pendingStart = null;
            Pairs.refreshWake(activity);
        } else {
            // No service is running yet: the workspace, principal, access and generation travel as
            // extras to the new service.
            activity.startForegroundService(
                    new Intent(activity, CrmWakeService.class)
                            .putExtra("workspace", request.workspace)
                            .putExtra("principal", request.principal)
                            .putExtra("access", request.access)
                            .putExtra("generation", request.generation));
            Pair[] startState = new Pair[2];
            startState[0] = new Pair("active", Boolean.TRUE);
            startState[1] = new Pair("starting", Boolean.TRUE);
            MapUtils.mapOf(startState);
        }
        // The polling task gets the application context, a main-looper handler, the request and
        // the reply task.
        Context applicationContext = activity.getApplicationContext();
        ResultTask onReady = new ResultTask(activity, result, 2);
        Handler handler = new Handler(Looper.getMainLooper());
        // The deadline is on the elapsedRealtime clock, which does not jump when the wall clock
        // changes. For example, a start at 100000 ms waits until 103000 ms.
        long deadline = 3000L + SystemClock.elapsedRealtime();
        handler.post(new DelayedTask(request, onReady, applicationContext, deadline, handler));
    }

    /**
     * Replies with a one-key map whose granted value is true when checkSelfPermission returns 0
     * for the permission, the same test the other permission checks here use.
     */
    public static final void reportPermissionStatus(
            MethodResult result, MainActivity activity, String permission) {
        result.success(
                Collections.singletonMap("granted", activity.checkSelfPermission(permission) == 0));
    }

    /**
     * Launches a screen for a result without a clip id. trustReportedClip is false, so
     * startFileSelection skips the live-call focus handling and launches at once. Used for backup
     * files and the Google account chooser.
     */
    public static void launchIntentForResult(
            MainActivity self,
            Intent intent,
            MethodResult result,
            Function2 handler) {
        self.startFileSelection(intent, result, false, handler);
    }

    /**
     * Final step of startFileSelection. A failure from the focus step clears the pending chooser
     * and replies with the error. Otherwise the picker is launched under request code 8202. If the
     * launch throws, the chooser slot is freed, any clip id is handed to processPendingSession to
     * end the focus begun for it, and the error is replied.
     */
    public static final void launchFilePicker(
            MainActivity self,
            MethodResult result,
            Intent picker,
            String clip,
            Exception failure) {
        if (failure != null) {
            self.pendingFileChooser = null;
            replyWithError(result, failure);
            return;
        }
        try {
            // The screen must be visible and not finishing or destroyed. Otherwise the launch
            // fails into the catch below, which frees the chooser slot.
            if (!self.appVisible || self.isFinishing() || self.isDestroyed()) {
                throw new IllegalStateException("Open Beacon Desk before choosing files.");
            }
            // Request code 8202 is answered in onActivityResult.
            self.startActivityForResult(picker, 8202);
        } catch (Exception startFailure) {
            self.pendingFileChooser = null;
            if (clip != null) {
                self.pendingSessionId = clip;
                self.processPendingSession();
            }
            replyWithError(result, startFailure);
        }
    }

    /**
     * Reports nine permission flags for Dart. Exact alarms count as allowed below API 31, where no
     * such check exists. Location is true when either fine or coarse location is granted. callerId
     * is false below API 29 and otherwise comes from the role check.
     */
    public final Map permissionStatus() {
        Boolean notifications = getSystemService(NotificationManager.class).areNotificationsEnabled();
        Pair notificationsPair = new Pair("notifications", notifications);
        int sdk = Build.VERSION.SDK_INT;
        Boolean exactAlarms = sdk < 31 || getSystemService(AlarmManager.class).canScheduleExactAlarms();
        Pair exactAlarmsPair = new Pair("exactAlarms", exactAlarms);
        Boolean contacts = checkSelfPermission("android.permission.READ_CONTACTS") == 0;
        Pair contactsPair = new Pair("contacts", contacts);
        Boolean writeContacts = checkSelfPermission("android.permission.WRITE_CONTACTS") == 0;
        Pair writeContactsPair = new Pair("writeContacts", writeContacts);
        Boolean microphone = checkSelfPermission("android.permission.RECORD_AUDIO") == 0;
        Pair microphonePair = new Pair("microphone", microphone);
        Boolean phoneState = checkSelfPermission("android.permission.READ_PHONE_STATE") == 0;
        Pair phoneStatePair = new Pair("phoneState", phoneState);
        Boolean location = checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0
                || checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0;
        Pair locationPair = new Pair("location", location);
        Boolean overlay = Settings.canDrawOverlays(this);
        Pair overlayPair = new Pair("overlay", overlay);
        boolean callerId = sdk >= 29 && ForegroundCompat.isRoleHeld(getSystemService(RoleManager.class));
        Pair[] statusPairs = new Pair[9];
        statusPairs[0] = notificationsPair;
        statusPairs[1] = exactAlarmsPair;
        statusPairs[2] = contactsPair;
        statusPairs[3] = writeContactsPair;
        statusPairs[4] = microphonePair;
        statusPairs[5] = phoneStatePair;
        statusPairs[6] = locationPair;
        statusPairs[7] = overlayPair;
        Boolean callerIdValue = callerId;
        statusPairs[8] = new Pair("callerId", callerIdValue);
        return MapUtils.mapOf(statusPairs);
    }

    /**
     * Tears down in this order: passkey, update and preview work; then the runtime link; then
     * executors, the contacts observer, scheduled work, the location lookup, the memo and the
     * unlock prompt; and finally ioExecutor before the base class.
     */
    @Override
    public final void onDestroy() {
        // getValue builds the passkey manager if no passkey call did; any passkey operation still
        // open is then cancelled.
        CancellationSignal signal = ((PasskeyManager) passkeyManagerLazy.getValue()).cancelSignal;
        if (signal != null) signal.cancel();
        BetaUpdateManager.pause();
        if (voicePreviewPlayer != null) VoicePreviewPlayer.stop(voicePreviewPlayer, null, 3);
        // Only the instance the runtime still has registered detaches it. If a newer instance has
        // already replaced the reference, that instance keeps its link.
        if (AssistantRuntime.activityRef.get() == this) {
            AssistantRuntime.activityRef.clear();
            AssistantRuntime.activityAttached = false;
            NotificationHandler controller = AssistantRuntime.liveCallController;
            // The runtime shutdown with reason activityClosed is skipped while a live call is
            // active. stopLiveCallService is called in both cases.
            if (controller == null || !controller.hasActiveCall()) {
                AssistantRuntime.shutdown("activityClosed");
            }
            ListUtils.stopLiveCallService();
        }
        // cleanup runs for every destroyed instance, registered or not.
        AssistantRuntime.cleanup();
        // shutdown lets tasks already queued on these executors finish and refuses new ones.
        mediaExecutor.shutdown();
        backgroundExecutor.shutdown();
        ContactsObserver observer = contactsObserver;
        if (observer != null) getContentResolver().unregisterContentObserver(observer);
        mainHandler.removeCallbacks(scheduledCheck);
        LocationLookup handle = closeHandle;
        if (handle != null) handle.cancel();
        // Discards and deletes a memo that was never stopped.
        cancelRecording();
        CancellationSignal unlock = unlockSignal;
        if (unlock != null) unlock.cancel();
        ioExecutor.shutdown();
        super.onDestroy();
    }

    /** The activity runs on the assistant engine, so both share one belnolia.crm/native channel. */
    @Override
    public final EngineInstance provideFlutterEngine(Context context) {
        return AssistantRuntime.ensureEngine(context);
    }

    /**
     * Native-to-Dart calls go out on that channel; the intent that started the app is read once here.
     * Voice capture and speech use the runtime's VoiceController, so foreground and background
     * voice share one capture; voice previews report their state on belnolia.crm/voicePreview.
     */
    @Override
    public final void configureFlutterEngine(EngineInstance engine) {
        bridgeChannel = AssistantRuntime.nativeChannel;
        assistantSession = AssistantRuntime.eventBridge;
        voicePreviewPlayer = new VoicePreviewPlayer(this,
                new EventChannel(engine.dartRunner.messenger, "belnolia.crm/voicePreview", StandardCodec.INSTANCE));
        // The launch intent is parsed after bridgeChannel is set. Dart collects the result later
        // through getLaunchAction.
        handleLaunchIntent(getIntent());
    }

    /**
     * Runs when the running activity is reopened with a new intent. The intent replaces getIntent
     * so later reads see it, and it is parsed into launchData. When the engine is already
     * configured, the result goes to Dart at once: live-call payloads through openLiveCall,
     * everything else through openRecord.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleLaunchIntent(intent);
        // launchData can be null here, for example after a SEND intent that failed to parse;
        // nothing is sent then.
        Map action = launchData;
        if (action != null && bridgeChannel != null) {
            // handleLaunchIntent leaves this key only when the request matched the active call, so
            // the replay targets the call in progress.
            if (action.containsKey("liveCallRequestId")) {
                BinaryChannel channel = bridgeChannel;
                if (channel == null) {
                    Checks.throwUninitialized("channel");
                    throw null;
                }
                Pair[] liveCallPairs = new Pair[2];
                Object liveCallRequestId = MapUtils.getValue(action, "liveCallRequestId");
                liveCallPairs[0] = new Pair("requestId", liveCallRequestId);
                Object liveCallAction = MapUtils.getValue(action, "liveCallAction");
                liveCallPairs[1] = new Pair("action", liveCallAction);
                // The keys go back to the names requestId and action for the Dart side.
                channel.invokeMethod("openLiveCall", MapUtils.mapOf(liveCallPairs), null);
                return;
            }
            BinaryChannel channel2 = bridgeChannel;
            if (channel2 == null) {
                Checks.throwUninitialized("channel");
                throw null;
            }
            // The whole payload becomes the openRecord arguments, whether it came from a share or
            // from a client or reminder link.
            channel2.invokeMethod("openRecord", action, null);
        }
    }

    /**
     * Answers request code 8201, used by both requestPermission and requestLocationPermission. The
     * stored callback is cleared before it runs, so it may start another request. Granted means at
     * least one entry is 0. For the two location permissions, [-1, 0] counts as granted because
     * coarse access alone suffices; an empty array counts as denied.
     */
    @Override
    public final void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 8201) {
            ProgressReporter callback = permissionCallback;
            permissionCallback = null;
            if (callback != null) {
                boolean granted = false;
                for (int it : grantResults) {
                    if (it == 0) {
                        granted = true;
                        break;
                    }
                }
                callback.onPermissionResult(granted);
            }
        }
    }

    /**
     * Marks the screen visible before processPendingSession, which returns early while appVisible
     * is false.
     */
    @Override
    public final void onResume() {
        super.onResume();
        appVisible = true;
        AssistantRuntime.setActivityVisible(this, true);
        processPendingSession();
    }

    /**
     * Leaving the foreground stops work that must not run unseen. The update and voice preview
     * pause. A capture still waiting for the microphone permission is reported to Dart as
     * cancelled with reason activityPaused. Capture and speech stop unless wake listening is on.
     * The location lookup is cancelled, and a running memo is discarded and marked interrupted.
     */
    @Override
    public final void onStop() {
        BetaUpdateManager.pause();
        if (voicePreviewPlayer != null) VoicePreviewPlayer.stop(voicePreviewPlayer, null, 3);
        appVisible = false;
        AssistantRuntime.setActivityVisible(this, false);
        // The cancelled event is sent before the id is cleared. If the engine has not been
        // configured yet, the channel check throws instead.
        String requestId = pendingVoiceRequestId;
        if (requestId != null) {
            BinaryChannel channel = bridgeChannel;
            if (channel == null) {
                Checks.throwUninitialized("channel");
                throw null;
            }
            channel.invokeMethod(
                    "voiceCaptureEvent",
                    MapUtils.mapOf(
                            new Pair("requestId", requestId),
                            new Pair("event", "cancelled"),
                            new Pair("reason", "activityPaused")),
                    null);
        }
        pendingVoiceRequestId = null;
        // While wake listening runs, the shared VoiceController keeps capturing and speaking, so
        // both are left alone.
        if (!Pairs.isWakeListening(this)) {
            VoiceController controller = assistantSession;
            if (controller != null) VoiceController.cancelCapture(controller, null, "activityPaused", 1);
            VoiceController session = assistantSession;
            if (session != null) session.stopSpeaking();
        }
        LocationLookup handle = closeHandle;
        if (handle != null) handle.cancel();
        // recordingInterrupted is set only when a memo was actually running, so a later
        // stopRecording can explain what happened.
        if (recorder != null) {
            cancelRecording();
            recordingInterrupted = true;
        }
        super.onStop();
    }

    /**
     * Handles two request codes: 7310 for the Google account pick of Gmail setup, and 8202 for any
     * launch made through startFileSelection. Other codes reach only the base class.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OAuth2 scope string passed to getAuthToken, limited to sending mail.
        final String GME_OAUTH_SCOPE = "oauth2:https://www.googleapis.com/auth/gmail.send";
        if (requestCode == 7310) {
            // The pending Gmail result, client id and setup generation are read before the pending
            // slot is cleared. A late or duplicate result with no pending request is ignored.
            MethodChannelResult result = CloudAccountManager.pendingSetupPrimary;
            if (result == null) return;
            // A client id stored when setup started takes priority; without one, the id from
            // CredentialStore is used.
            String clientId =
                    CloudAccountManager.pendingSetupKey != null
                            ? CloudAccountManager.pendingSetupKey
                            : CredentialStore.clientId(CredentialStore.INSTANCE, this);
            // The setup generation is captured now and handed to GmailTokenCallback with the
            // client id and account, so the callback gets this setup's values even if the static
            // fields change later.
            long nonce = CloudAccountManager.setupGeneration;
            CloudAccountManager.pendingSetupPrimary = null;
            String account = data != null ? data.getStringExtra("authAccount") : null;
            // A non-OK result, a missing extra or a blank account name all count as a cancelled
            // sign-in. The stored client id is dropped with it.
            if (resultCode != RESULT_OK || account == null || StringUtils.isBlank(account)) {
                CloudAccountManager.pendingSetupKey = null;
                result.error("cancelled", "Google sign-in was cancelled.", null);
                return;
            }
            // The reply moves to the second slot before the token request, so it is in place when
            // GmailTokenCallback runs.
            CloudAccountManager.pendingSetupSecondary = result;
            try {
                // getAuthToken with an activity can show a consent screen itself; the callback
                // receives the outcome.
                AccountManager.get(this)
                        .getAuthToken(
                                new Account(account, "com.google"),
                                GME_OAUTH_SCOPE,
                                new Bundle(),
                                this,
                                new GmailTokenCallback(result, nonce, clientId, this, account),
                                null);
            } catch (Exception exception) {
                // If the token request cannot even start, both slots are cleared so no later
                // callback finds a stale reply. The error points to the manual Gmail route.
                CloudAccountManager.pendingSetupSecondary = null;
                CloudAccountManager.pendingSetupKey = null;
                result.error(
                        "gmail_setup",
                        "Gmail authorization could not start. Verify Google Cloud Android OAuth setup and Google Play services, or use Prepare in Gmail.",
                        null);
            }
            return;
        }
        // The pending chooser is cleared before delivery, so the delivered callback may start a
        // new selection.
        if (requestCode == 8202) {
            TaggedCallback pending = pendingFileChooser;
            pendingFileChooser = null;
            if (pending != null)
                pending.deliver(resultCode, data);
        }
    }

    /**
     * Asks for the device credential. Without a secure lock screen, the request is rejected. On
     * API 30 and newer, a biometric prompt that also accepts the device credential runs, with
     * unlockSignal as its cancel handle and UnlockCallback as the reply path. Older versions
     * launch the keyguard confirmation screen through startFileSelection, and ResultTask mode 0
     * reads its result.
     */
    public final void authenticateDevice(MethodResult result) {
        KeyguardManager keyguard = getSystemService(KeyguardManager.class);
        if (!keyguard.isDeviceSecure()) {
            Dialogs.reject(
                    "Set a screen lock PIN, password, or fingerprint on your phone first.");
            return;
        }
        if (Build.VERSION.SDK_INT >= 30) {
            // One prompt at a time: a second call while unlockSignal is set fails rather than
            // replacing the handle the first prompt needs.
            if (unlockSignal != null) {
                ErrorReporter.illegalState("An unlock request is already open.");
                return;
            }
            // PromptSteps.check runs before the prompt is built. The builder chain then adds the
            // title, credential use and description in that order.
            PromptSteps.check();
            BiometricPrompt prompt =
                    DisplayContextHelper.withDescription(
                                    PromptSteps.withCredentials(
                                            PromptSteps.withTitle(
                                                    PromptSteps.create(this))))
                            .build();
            unlockSignal = new CancellationSignal();
            prompt.authenticate(
                    unlockSignal,
                    getMainExecutor(),
                    new UnlockCallback(this, result));
            return;
        }
        // createConfirmDeviceCredentialIntent returns null when no lock is set; the else branch
        // below reports that.
        Intent intent =
                keyguard.createConfirmDeviceCredentialIntent("Unlock Beacon Desk", "Enter your phone screen lock to continue.");
        if (intent != null) startFileSelection(intent, result, false, new ResultTask(result, 0));
        else
            ErrorReporter.illegalState("Screen lock authentication is unavailable.");
    }

    /**
     * Entry point for every Dart call on the native channel. AllowedMethods names are handled
     * first, then ReviewValidator names, and only then the switch; a name in more than one list
     * takes the first match. Each case replies at once, queues work that replies later, or opens a
     * permission dialog or system screen whose callback replies. The final catch rethrows checked
     * exceptions unchecked so they reach the caller.
     */
    public final void dispatchBridgeCall(ArgumentMap call, MethodResult result) {
        try {
            if (AllowedMethods.methods().contains((String) call.method)) {
                Checks.handleAllowed(call, result, this);
                return;
            }
            // ReviewValidator calls get their arguments as a map, or an empty map when Dart sent
            // none or sent a non-map.
            if (ReviewValidator.methods().contains((String) call.method)) {
                Object badgeValue = call.arguments;
                Map note = badgeValue instanceof Map ? (Map) badgeValue : null;
                if (note == null) note = EmptyMap.INSTANCE;
                // cancelBetaUpdate replies on the calling thread, so it is not queued behind other
                // work on backgroundExecutor.
                if (Checks.areEqual((String) call.method, "cancelBetaUpdate")) {
                    result.success(BetaUpdateManager.cancel(note));
                    return;
                }
                // Every other ReviewValidator call runs on backgroundExecutor, with a BridgeTask
                // holding the call and its arguments.
                backgroundExecutor.execute(
                        new CardRunnable(12, new BridgeTask(this, call, note), this, result));
                return;
            }
            String method = (String) call.method;
            // A call without a method name cannot match any case, so it is answered as not
            // implemented.
            if (method == null) {
                result.notImplemented();
                return;
            }
            // Most cases take one of three shapes: a direct reply; runInBackground with a
            // BridgeDispatcher, WebBridgeTask or ImportTask built with a number; or a permission
            // or picker step whose callback replies later.
            switch (method) {
                case "getAppInfo":
                    result.success(AppUpdates.appInfo(this));
                    return;
                case "deliveryStatus":
                    runInBackground(this, result, new WebBridgeTask(this, 12));
                    return;
                case "deliveryPreview":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 16));
                    return;
                case "configureWhatsApp":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 18));
                    return;
                // The language change is applied on the calling thread and acknowledged with null.
                case "setNotificationLanguage":
                    NotificationLanguage.setLanguage(this, (String) call.argument("language"));
                    result.success(null);
                    return;
                case "deleteFile":
                    runInBackground(this, result, new ImportTask(this, call, 3));
                    return;
                case "setLocalBusinesses":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 12));
                    return;
                // Both media reads use MediaRequestTask mode 0 on mediaExecutor, so they queue
                // behind other media work and not behind state writes.
                case "readAiAttachment":
                case "getMediaPreview":
                    mediaExecutor.execute(
                            new MediaRequestTask(0, call, result, this));
                    return;
                // All four offline-access calls go through ioExecutor, so seal, issue, cache and
                // revoke run in the order Dart sent them.
                case "sealOfflineCrmAccess":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 5));
                    return;
                case "issueOfflineCrmAccess":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 3));
                    return;
                case "offlineCrmCache":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 4));
                    return;
                case "revokeOfflineCrmAccess":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 6));
                    return;
                case "readState":
                    runInBackground(this, result, new WebBridgeTask(this, 5));
                    return;
                // readState and writeState share ioExecutor, so a read queued after a write starts
                // only after the write has finished.
                case "writeState":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 2));
                    return;
                // Reset requires the exact text RESET; "reset" or " RESET" is refused. The running
                // memo and location lookup are stopped on this thread before the clearing task is
                // queued.
                case "resetDeviceData":
                    if (Checks.areEqual(stringArg(call, "confirmation"), "RESET")) {
                        cancelRecording();
                        LocationLookup handle =
                                closeHandle;
                        if (handle != null) handle.cancel();
                        runInBackground(
                                this,
                                result,
                                new WebBridgeTask(this, 10));
                        return;
                    }
                    Dialogs.reject(
                            "Type RESET to confirm clearing this device's local data.");
                    return;
                case "createLocalBusiness":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 11));
                    return;
                case "getLocalBusinesses":
                    runInBackground(this, result, new WebBridgeTask(this, 9));
                    return;
                case "selectCloudIdentity":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 9));
                    return;
                case "listCloudIdentities":
                    runInBackground(
                            this, result, new WebBridgeTask(this, 8));
                    return;
                case "saveCloudIdentity":
                case "setCloudSession":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 8));
                    return;
                case "getCloudSession":
                    runInBackground(this, result, new WebBridgeTask(this, 6));
                    return;
                // Mode 9 callback task, built without the activity or the call.
                case "cloudDeviceKey":
                    runInBackground(this, result, new CrmCallbackTask(9));
                    return;
                // DeferredTask mode 5 receives the call with its arguments.
                case "cloudSignProof":
                    runInBackground(
                            this,
                            result,
                            new DeferredTask(5, call));
                    return;
                case "deleteCloudSession":
                    runInBackground(this, result, new WebBridgeTask(this, 7));
                    return;
                case "removeCloudIdentity":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 10));
                    return;
                case "readWorkspace":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 14));
                    return;
                case "writeWorkspace":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 15));
                    return;
                case "resetWorkspace":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 13));
                    return;
                // All four secret calls use BridgeDispatcher mode 24, which receives the call and
                // so its method name.
                case "setSecret":
                case "getSecret":
                case "deleteSecret":
                case "secretStatus":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 24));
                    return;
                case "listDeviceMediaSources":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 26));
                    return;
                case "searchDeviceMedia":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 27));
                    return;
                case "importDeviceMediaSelection":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 29));
                    return;
                case "removeDeviceMediaSource":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 28));
                    return;
                // Opens the folder picker for a new media source. The AttachmentImports session is
                // built from the arguments before launch and handed to TaggedCallback mode 2.
                // Passing true for trustReportedClip gives the launch a clip id, so it takes part
                // in live-call focus handling.
                case "addDeviceMediaSource":
                    {
                        Object mediaSourceBadgeValue = call.arguments;
                        Map note = mediaSourceBadgeValue instanceof Map ? (Map) mediaSourceBadgeValue : null;
                        if (note == null) note = EmptyMap.INSTANCE;
                        AccountSession session =
                                AttachmentImports.session(this, note);
                        Intent intent =
                                new Intent("android.intent.action.OPEN_DOCUMENT_TREE")
                                        .addFlags(65);
                        startFileSelection(
                                intent,
                                result,
                                true,
                                new TaggedCallback(2, result, this, session));
                        return;
                    }

                case "startOutlookSignIn":
                    runInBackground(this, result, new WebBridgeTask(this, 14));
                    return;
                case "pollOutlookSignIn":
                    runInBackground(this, result, new WebBridgeTask(this, 15));
                    return;
                case "configureOutlook":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 17));
                    return;
                // connectGmail gets the reply and the activity and answers the call itself.
                case "connectGmailAccount":
                    DeliveryOutbox.connectGmail(result, this);
                    return;
                case "deliveryOutbox":
                    runInBackground(this, result, new WebBridgeTask(this, 13));
                    return;
                case "sendDelivery":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 20));
                    return;
                case "approveScheduledDelivery":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 21));
                    return;
                case "cancelScheduledDelivery":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 22));
                    return;
                case "disconnectDeliveryProvider":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 19));
                    return;
                // The update check and install run on backgroundExecutor, apart from ioExecutor.
                case "checkAppUpdate":
                    backgroundExecutor.execute(
                            new CardRunnable(12, new WebBridgeTask(this, 11), this, result));
                    return;
                case "installDownloadedUpdate":
                    backgroundExecutor.execute(
                            new CardRunnable(12, new WebBridgeTask(this, 16), this, result));
                    return;
                // Location needs fine or coarse access; ActivityAction mode 2 runs once access is
                // granted.
                case "getCurrentLocation":
                    requestLocationPermission(
                            result,
                            new ActivityAction(this, result, 2));
                    return;
                case "startAppUpdate":
                    result.success(AppUpdates.start(this));
                    return;
                case "updateInfo":
                    result.success(AppUpdates.appInfo(this));
                    return;
                case "updateDownloadStatus":
                    result.success(AppUpdates.downloadStatus(this));
                    return;
                // LOCK is held across setting the flag, disconnecting and writing the status, so
                // other code that takes the same lock cannot write a status in between. The stored
                // status is then read back and returned.
                case "cancelAppUpdate":
                    {
                        Map status;
                        synchronized (AppUpdates.LOCK) {
                            AppUpdates.cancelled = true;
                            HttpURLConnection connection = AppUpdates.connection;
                            if (connection != null) connection.disconnect();
                            JSONObject payload =
                                    AppUpdates.readStatus(this)
                                            .put("status", "cancelled");
                            AppUpdates.writeStatus(this, payload);
                            status = AppUpdates.downloadStatus(this);
                        }
                        result.success(status);
                        return;
                    }
                case "saveAssistantOrbPreferences":
                case "getAssistantOrbPreferences":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 7));
                    return;
                // Marketing and analytics consent calls take their arguments as a map (empty when
                // absent) and reply with what the manager returns.
                case "marketingConsentStatus":
                    result.success(
                            AccountIds.MARKETING.consentStatus(this));
                    return;
                case "setMarketingConsent":
                    {
                        Object consentValue = call.arguments;
                        Map consent = consentValue instanceof Map ? (Map) consentValue : null;
                        if (consent == null) consent = EmptyMap.INSTANCE;
                        result.success(
                                AccountIds.MARKETING.setConsent(this, consent));
                        return;
                    }
                // Imports need the screen visible. The arguments map goes to a BridgeTask on
                // ioExecutor together with the call.
                case "importSharedCallRecording":
                    {
                        if (!appVisible) {
                            ErrorReporter.illegalState(
                                    "Open Call summary to import audio.");
                            return;
                        }
                        Object importValue = call.arguments;
                        Map importArgs = importValue instanceof Map ? (Map) importValue : null;
                        if (importArgs == null) importArgs = EmptyMap.INSTANCE;
                        runInBackground(
                                this,
                                result,
                                new BridgeTask(this, importArgs, call));
                        return;
                    }
                // Absolute paths of the app's files and cache directories, answered directly.
                case "storagePaths":
                    result.success(
                            MapUtils.mapOf(
                                    Pairs.pair("filesDir", getFilesDir().getAbsolutePath()),
                                    Pairs.pair("cacheDir", getCacheDir().getAbsolutePath())));
                    return;
                // From API 31 exact alarms need a user grant, and the settings screen opens only
                // when that grant is missing. The reply is null in every case, so Dart learns the
                // outcome from a later permissionStatus.
                case "requestExactAlarms":
                    if (Build.VERSION.SDK_INT >= 31
                            && !getSystemService(AlarmManager.class).canScheduleExactAlarms()) {
                        Uri uri = Uri.parse("package:" + getPackageName());
                        startActivity(new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", uri));
                    }
                    result.success(null);
                    return;
                // The settings screens opened here and below reply null without waiting for the
                // user.
                case "openNotificationSettings":
                    startActivity(
                            new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                                    .putExtra("android.provider.extra.APP_PACKAGE", getPackageName()));
                    result.success(null);
                    return;
                case "testNotification":
                    Sampling.showTestNotification(this);
                    result.success(null);
                    return;
                case "openContactsSyncSettings":
                    startActivity(new Intent("android.settings.SYNC_SETTINGS"));
                    result.success(null);
                    return;
                case "openBatterySettings":
                    startActivity(
                            new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                    result.success(null);
                    return;
                case "openLocationSettings":
                    startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                    result.success(null);
                    return;
                // The trimmed URL must pass Sampling.isMapsUrl. The Google Maps app is targeted
                // when it can resolve the intent; otherwise the plain browsable intent goes to
                // whatever handles the link. Replies true once the intent is started.
                case "openMap":
                    {
                        String rawMapsUrl = StringUtils.trim(stringArg(call, "url")).toString();
                        if (!Sampling.isMapsUrl(rawMapsUrl)) {
                            Dialogs.reject(
                                    "Use a valid HTTPS Google Maps link, such as https://www.google.com/maps/search/?api=1&query=33.89,35.50");
                            return;
                        }
                        Uri uri = Uri.parse(rawMapsUrl);
                        Intent intent =
                                new Intent("android.intent.action.VIEW", uri)
                                        .addCategory("android.intent.category.BROWSABLE");
                        Intent googleMaps = new Intent(intent).setPackage("com.google.android.apps.maps");
                        startActivity(googleMaps.resolveActivity(getPackageManager()) != null ? googleMaps : intent);
                        result.success(Boolean.TRUE);
                        return;
                    }

                case "openSystemCallDialer":
                    {
                        Uri uri = Uri.parse("tel:");
                        startActivity(new Intent("android.intent.action.DIAL", uri));
                        result.success(null);
                        return;
                    }
                // The URL is parsed by Closeables.parseUri, and no host list applies here.
                case "openPlaySubscriptionManagement":
                    {
                        Uri uri2 =
                                Closeables.parseUri(stringArg(call, "url"));
                        startActivity(new Intent("android.intent.action.VIEW", uri2));
                        result.success(null);
                        return;
                    }
                case "openConnectionUrl":
                    {
                        Uri uri3 = Uri.parse(stringArg(call, "url"));
                        if (!stringArg(call, "url").equals("https://play.google.com/apps/testing/com.example.beacondesk")
                                && (!Checks.areEqual(uri3.getScheme(), "https")
                                        || !CollectionUtils.contains(
                                                ListUtils.listOf(
                                                        new String[] {
                                                            "microsoft.com",
                                                            "www.microsoft.com",
                                                            "login.microsoftonline.com",
                                                            "console.cloud.google.com",
                                                            "entra.microsoft.com",
                                                            "developers.facebook.com",
                                                            "platform.openai.com",
                                                            "developers.openai.com",
                                                            "beacondesk.example"
                                                        }),
                                                uri3
                                                        .getHost())
                                        || uri3.getUserInfo() != null
                                        || uri3.getPort() != -1)) {
                            Dialogs.reject(
                                    "This account setup link is not allowed.");
                            return;
                        }
                        startActivity(new Intent("android.intent.action.VIEW", uri3));
                        result.success(null);
                        return;
                    }

                // Research sources open only on a visible screen that is not finishing, after
                // AppUpdates.safeUrl has processed the URL.
                case "openResearchSource":
                    if (!appVisible || isFinishing()) {
                        Dialogs.reject(
                                "Open Beacon Desk before opening this source.");
                        return;
                    }
                    startActivity(
                            new Intent(
                                            "android.intent.action.VIEW",
                                            Uri.parse(AppUpdates.safeUrl(stringArg(call, "url"))))
                                    .addCategory("android.intent.category.BROWSABLE"));
                    result.success(null);
                    return;
                case "openMediaViewer":
                    MediaOpener.openViewer(this, stringArg(call, "path"));
                    result.success(null);
                    return;
                // openFile goes through openLibraryFile, which checks the file and shows a
                // chooser.
                case "openFile":
                    openLibraryFile(stringArg(call, "path"));
                    result.success(null);
                    return;
                // Shares text as a file scoped by the expected workspace and actor ids, then
                // replies true.
                case "shareTextFile":
                    IndexRanges.shareTextFile(
                            this,
                            stringArg(call, "name"),
                            stringArg(call, "mime"),
                            stringArg(call, "text"),
                            stringArg(call, "expectedWorkspaceId"),
                            stringArg(call, "expectedActorId"));
                    result.success(Boolean.TRUE);
                    return;
                // Backup export. The business is captured before the picker opens, so the callback
                // writes the backup for the business active now. The password must have at least 8
                // characters, and the JSON is validated before any picker opens.
                // ExportBackupCallback receives the chosen document together with the payload,
                // password and business.
                case "exportBackup":
                    {
                        BackupRequest backup = AccountIds.BUSINESSES.current(this);
                        String password = stringArg(call, "password");
                        if (password.length() < 8) {
                            Dialogs.reject(
                                    "Use a backup password with at least 8 characters.");
                            return;
                        }
                        String payload = stringArg(call, "json");
                        BackupUtils.validate(payload);
                        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType("application/octet-stream");
                        // Locale.US keeps the date in the suggested title as yyyy-MM-dd with ASCII
                        // digits, whatever the device language.
                        Locale usLocale = Locale.US;
                        intent.putExtra(
                                "android.intent.extra.TITLE",
                                "Beacon-Desk-"
                                        + new SimpleDateFormat("yyyy-MM-dd", usLocale)
                                                .format(new Date())
                                        + ".lumen");
                        launchIntentForResult(
                                this,
                                intent,
                                result,
                                new ExportBackupCallback(result, this, payload, password, backup));
                        return;
                    }
                // Restore checks the password length before any picker opens, then lets the user
                // pick any file type. PickResultCallback mode 2 receives the password and the
                // business captured here.
                case "restoreBackup":
                    {
                        BackupRequest backup = AccountIds.BUSINESSES.current(this);
                        String password = stringArg(call, "password");
                        if (password.length() < 8) {
                            Dialogs.reject(
                                    "Enter the backup password (at least 8 characters).");
                            return;
                        }
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType("*/*");
                        launchIntentForResult(
                                this,
                                intent,
                                result,
                                new PickResultCallback(result, this, password, backup, 2));
                        return;
                    }
                // Both restore outcomes run WebBridgeTask 19 on ioExecutor; the task is built with
                // the activity only.
                case "commitRestore":
                case "rollbackRestore":
                    runInBackground(this, result, new WebBridgeTask(this, 19));
                    return;
                // Saves text through a create-document picker. A client CSV export, recognised by
                // its exact name and mime, is tied to the active business and refused when Dart's
                // expectedWorkspaceId no longer matches it. A calendar export computes its uid and
                // encoded bytes before the picker opens and uses text/calendar. Other exports use
                // the given mime, or text/plain when none is given.
                case "saveTextFile":
                    {
                        String text = stringArg(call, "text");
                        // calendarExport counts only when it is a Boolean true.
                        boolean isCalendarExport = Checks.areEqual(call.argument("calendarExport"), Boolean.TRUE);
                        BackupRequest activeBusiness =
                                Checks.areEqual(stringArg(call, "name"), "belnolia-clients.csv")
                                                && Checks.areEqual(stringArg(call, "mime"), "text/csv")
                                        ? AccountIds.BUSINESSES.current(this)
                                        : null;
                        // The workspace comparison runs only when the call has arguments.
                        if (activeBusiness != null
                                && call.hasArguments()
                                && !Checks.areEqual(activeBusiness.workspaceId(), stringArg(call, "expectedWorkspaceId"))) {
                            Dialogs.reject(
                                    "The active business changed. Open client export again.");
                            return;
                        }
                        String expectedWsId = stringArg(call, "expectedWorkspaceId");
                        String expectedActId = stringArg(call, "expectedActorId");
                        String calendarUid =
                                isCalendarExport ? IndexRanges.calendarUid(this, expectedWsId, expectedActId) : null;

                        // Encoding happens before the launch, so an encoding error surfaces before
                        // any picker opens.
                        final byte[] calendarBytes =
                                isCalendarExport
                                        ? CalendarFiles.encode(
                                                stringArg(call, "name"),
                                                stringArg(call, "mime"),
                                                text)
                                        : null;
                        Intent intent =
                                new Intent("android.intent.action.CREATE_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType(
                                isCalendarExport
                                        ? "text/calendar"
                                        : argOrDefault(call, "mime", "text/plain"));
                        intent.putExtra("android.intent.extra.TITLE", argOrDefault(call, "name", "Beacon-Desk-export.txt"));
                        launchIntentForResult(
                                this,
                                intent,
                                result,
                                new SaveTextFileCallback(
                                        result,
                                        this,
                                        activeBusiness,
                                        isCalendarExport,
                                        expectedWsId,
                                        expectedActId,
                                        calendarUid,
                                        calendarBytes,
                                        text));
                        return;
                    }
                // Image for the assistant, from the camera or from the document picker. The active
                // business id and preserveOriginal are captured before launch and handed to the
                // callback that gets the result.
                case "captureAiImage":
                case "pickAiImage":
                    {
                        String noFileInputNamespace = BusinessState.activeBusinessId(this);
                        boolean noFileInputPreserveOriginal =
                                Checks.areEqual(
                                        call.argument("preserveOriginal"),
                                        Boolean.TRUE);
                        // Camera path: stale temporary photos are removed first, then a new temp
                        // file is shared with the camera app through FileProvider.
                        if ("captureAiImage".equals(call.method)) {
                            File cameraDirectory =
                                    new File(getCacheDir(), "camera-capture");
                            cameraDirectory.mkdirs();
                            File[] temporaryPhotos = cameraDirectory.listFiles();
                            if (temporaryPhotos != null) {
                                ArrayList staleTemporaryPhotos =
                                        new ArrayList();
                                for (File it : temporaryPhotos) {
                                    if (it.isFile()) {
                                        String length = it.getName();
                                        // Only files named ai-camera-... and older than 24 hours
                                        // (86,400,000 ms) are collected: a file modified 25 hours
                                        // ago is deleted, one from 23 hours ago stays.
                                        if (StringReplacer.startsWith(length, "ai-camera-")
                                                && it.lastModified()
                                                        < System.currentTimeMillis() - 86_400_000L) {
                                            staleTemporaryPhotos.add(it);
                                        }
                                    }
                                }
                                // Deletion happens after the listing loop, and a failed delete is
                                // ignored.
                                Iterator it = staleTemporaryPhotos.iterator();
                                while (true) {
                                    boolean anyMatch = it.hasNext();
                                    if (!anyMatch) break;
                                    Object element = it.next();
                                    ((File) element).delete();
                                }
                            }
                            File capturedFile =
                                    File.createTempFile("ai-camera-", ".jpg", cameraDirectory);
                            // The authority is the package name plus .files, the same authority
                            // fileUriFor uses.
                            Uri photoUri =
                                    FileProvider.getUriForFile(
                                            this,
                                            getPackageName() + ".files",
                                            capturedFile);
                            Intent intent =
                                    new Intent("android.media.action.IMAGE_CAPTURE")
                                            .putExtra("output", photoUri)
                                            .addFlags(3);
                            // success becomes true only once startFileSelection returns. An
                            // exception before that reaches the finally block, which deletes the
                            // empty capture file.
                            boolean success = false;
                            try {
                                CameraCaptureCallback captureCallback =
                                        new CameraCaptureCallback(
                                                capturedFile,
                                                result,
                                                this,
                                                noFileInputPreserveOriginal,
                                                noFileInputNamespace);
                                startFileSelection(
                                        intent,
                                        result,
                                        true,
                                        captureCallback);
                                success = true;
                                return;
                            } finally { // Only an exception before the picker receives ownership.
                                if (!success) capturedFile.delete();
                            }
                        }
                        // Picker path: a single image from the document picker, handed to
                        // DocumentPickCallback mode 0.
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                        intent.setType("image/*");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                        startFileSelection(
                                intent,
                                result,
                                true,
                                new DocumentPickCallback(
                                        result,
                                        this,
                                        noFileInputPreserveOriginal,
                                        noFileInputNamespace,
                                        0));
                        return;
                    }
                // Library share and preview need the scope map Dart sends; without one, the call
                // fails with a request to choose an active business.
                case "shareBusinessLibraryFile":
                case "openBusinessLibraryPreview":
                    {
                        Object libraryValue = call.arguments;
                        Map libraryScope = libraryValue instanceof Map ? (Map) libraryValue : null;
                        if (libraryScope == null) {
                            ErrorReporter.illegalState(
                                    "Choose an active business.");
                            return;
                        }
                        if (Checks.areEqual((String) call.method, "shareBusinessLibraryFile"))
                            SharedFileManager.INSTANCE.share(this, libraryScope);
                        else MediaOpener.openPreview(this, stringArg(call, "handle"), libraryScope);
                        result.success(Boolean.TRUE);
                        return;
                    }
                case "pickBusinessLibraryFile":
                case "chooseBusinessLibraryDestination":
                    {
                        Object libraryValue = call.arguments;
                        Map libraryScope = libraryValue instanceof Map ? (Map) libraryValue : null;
                        if (libraryScope == null) {
                            ErrorReporter.illegalState("Choose an active business.");
                            return;
                        }
                        // The scope is resolved to a FenceScopeKey before the picker, so the
                        // callback works in the scope that was active at launch.
                        FenceScopeKey scopeKey = SharedFileManager.scope(this, libraryScope);
                        boolean picking = Checks.areEqual((String) call.method, "pickBusinessLibraryFile");
                        // Picking accepts any type. Choosing a destination creates a document
                        // whose mime and name go through SharedFileManager.safeMime and safeName,
                        // with file as the default name.
                        String action = picking ? "android.intent.action.OPEN_DOCUMENT" : "android.intent.action.CREATE_DOCUMENT";
                        Intent intent = new Intent(action);
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType(picking ? "*/*" : SharedFileManager.safeMime(stringArg(call, "mime")));
                        if (!picking) {
                            intent.putExtra("android.intent.extra.TITLE", SharedFileManager.safeName(argOrDefault(call, "name", "file")));
                        }
                        startFileSelection(intent, result, true, new DocumentPickCallback(result, this, picking, scopeKey, 1));
                        return;
                    }
                // These library operations need the same scope map, then run on ioExecutor with a
                // BridgeTask.
                case "prepareBusinessLibraryFile":
                case "releaseBusinessLibraryFile":
                case "renewBusinessLibraryPreview":
                case "saveBusinessLibraryDownload":
                case "readBusinessOfficePreview":
                    {
                        Object libraryValue = call.arguments;
                        Map libraryScope = libraryValue instanceof Map ? (Map) libraryValue : null;
                        if (libraryScope == null) {
                            ErrorReporter.illegalState("Choose an active business.");
                            return;
                        }
                        runInBackground(this, result, new BridgeTask(call, this, libraryScope));
                        return;
                    }
                // Validates a WhatsApp share completely before opening anything. It checks: only
                // known keys, an explicit confirmed true, up to 20 distinct string paths, text of
                // at most 12,000 characters, and a phone of at most 40 characters in international
                // form. It also checks for a known WhatsApp choice, files of 1 byte to 20 MiB
                // each, and 50 MiB in all. It then shares through shareContent and tells Dart
                // whether the recipient must be picked by hand.
                case "shareAssistantSelection":
                    {
                        Object legacint1 = call.arguments;
                        Map item = legacint1 instanceof Map ? (Map) legacint1 : null;
                        if (item == null) item = EmptyMap.INSTANCE;
                        AttachmentImports.session(this, item);
                        Set keys = item.keySet();
                        // A single key outside the seven listed rejects the whole request.
                        for (Object key : keys) {
                            if (CollectionUtils.contains(
                                    ArraySets.setOf(new String[] {"expectedIdentity", "expectedWorkspaceId",
                                            "paths", "text", "phone", "whatsappApp", "confirmed"}),
                                    key)) {
                                continue;
                            }
                            Dialogs.reject(
                                    "Review the prepared message and files before opening WhatsApp.");
                            return;
                        }
                        if (!Checks.areEqual(item.get("confirmed"), Boolean.TRUE)) {
                            Dialogs.reject(
                                    "Review the prepared message and files before opening WhatsApp.");
                            return;
                        }
                        Object itemPaths = item.get("paths");
                        List itemList = itemPaths instanceof List ? (List) itemPaths : null;
                        if (itemList == null) itemList = EmptyList.INSTANCE;
                        if (itemList.size() > 20) {
                            Dialogs.reject(
                                    "Choose up to 20 distinct saved files.");
                            return;
                        }
                        // Types are checked before duplicates, so a non-string path is refused
                        // before the paths are compared.
                        for (Object path : itemList) {
                            if (!(path instanceof String)) {
                                Dialogs.reject("Choose up to 20 distinct saved files.");
                                return;
                            }
                        }
                        // Duplicate paths are refused: [a, b, a] has size 3 but only 2 distinct
                        // entries.
                        if (itemList.size() != CollectionUtils.toSet(itemList).size()) {
                            Dialogs.reject("Choose up to 20 distinct saved files.");
                            return;
                        }
                        Object textValue = item.get("text");
                        String itemText = textValue instanceof String ? (String) textValue : null;
                        if (itemText == null) itemText = "";
                        Object phoneValue = item.get("phone");
                        String itemPhone = null;
                        if (phoneValue instanceof String) itemPhone = (String) phoneValue;
                        String itemRawPhone = itemPhone != null ? itemPhone : "";
                        // Text and file list cannot both be empty. An empty phone passes this
                        // check but fails the international-form check below.
                        if (itemText.length() > 12_000
                                || itemRawPhone.length() > 40
                                || (StringUtils.isBlank(itemText) && itemList.isEmpty())) {
                            Dialogs.reject(
                                    "Review a valid message or saved attachment.");
                            return;
                        }
                        // The phone must start with + or 00, and its digits must number 7 to 15
                        // without a leading 0: 8 digits pass, while 6 or 16 fail.
                        String digits = CallerCardHelper.digits(itemRawPhone);
                        if ((!StringReplacer.startsWith(itemRawPhone, "+")
                                        && !StringReplacer.startsWith(itemRawPhone, "00"))
                                || digits.length() < 7 || digits.length() >= 16 || StringReplacer.startsWith(digits, "0")) {
                            Dialogs.reject(
                                    "Review a valid international contact number before opening WhatsApp.");
                            return;
                        }
                        // A missing whatsappApp is allowed and becomes ask further down.
                        if (item.get("whatsappApp") != null
                                && !CollectionUtils.contains(
                                        ArraySets.setOf(new String[] {"ask", "personal", "business"}),
                                        item.get("whatsappApp"))) {
                            Dialogs.reject("Choose an installed WhatsApp app.");
                            return;
                        }
                        long totalBytes = 0L;
                        // Each path is resolved through MediaPreviews.requireFile. An empty file
                        // is refused, and so is one over 20 MiB (20,971,520 bytes).
                        for (Object path : itemList) {
                            File file =
                                    MediaPreviews.requireFile(
                                            this, (String) path);
                            if (file.length() < 1L || file.length() > 20L * 1024L * 1024L) {
                                Dialogs.reject(
                                        "Choose files of up to 20 MB each.");
                                return;
                            }
                            totalBytes += file.length();
                        }
                        // The total limit is 52,428,800 bytes: three files of 18 MiB each pass one
                        // by one but fail together at 54 MiB.
                        if (totalBytes > 50L * 1024L * 1024L) {
                            Dialogs.reject(
                                    "Choose a file batch of up to 50 MB.");
                            return;
                        }
                        Object chosenApp = item.get("whatsappApp");
                        Map shareCall =
                                MapUtils.mapOf(
                                        Pairs.pair("channel", "WhatsApp"),
                                        Pairs.pair("paths", itemList),
                                        Pairs.pair("text", itemText),
                                        Pairs.pair("phone", itemRawPhone),
                                        Pairs.pair("whatsappApp", chosenApp == null ? "ask" : chosenApp));
                        // The validated values go to shareContent as a synthetic share call, so
                        // the same channel rules apply as for a direct share.
                        shareContent(new MethodCall("share", 22, shareCall));
                        // With attachments, shareContent builds a send intent that carries no
                        // number, so the reply says the recipient must be selected.
                        // deliveryConfirmed is false because nothing here learns whether a message
                        // was sent.
                        result.success(
                                MapUtils.mapOf(
                                        Pairs.pair("opened", Boolean.TRUE),
                                        Pairs.pair("recipientMustBeSelected", !itemList.isEmpty()),
                                        Pairs.pair("deliveryConfirmed", Boolean.FALSE)));
                        return;
                    }

                // A direct share runs shareContent on this thread, then replies true.
                case "share":
                    {
                        shareContent(call);
                        result.success(Boolean.TRUE);
                        return;
                    }

                // Notification permission is requested at runtime only from API 33; older versions
                // reply null without a dialog.
                case "requestNotifications":
                    if (Build.VERSION.SDK_INT >= 33) {
                        requestPermission(
                                "android.permission.POST_NOTIFICATIONS",
                                result,
                                new GrantedResultTask(result, 2));
                    } else {
                        result.success(null);
                    }
                    return;
                case "requestCallStatePermission":
                    requestPermission("android.permission.READ_PHONE_STATE", result, new GrantedResultTask(result, 1));
                    return;
                // Both require a visible, live screen because a dialog is shown. The
                // PermissionCallback takes the place of the reply for the permission step, and the
                // PendingAction runs once access is granted.
                case "requestMicrophonePermission":
                case "requestContactsPermission":
                    {
                        if (!appVisible || isFinishing() || isDestroyed()) {
                            ErrorReporter.illegalState("Open Beacon Desk before reviewing a permission.");
                            return;
                        }
                        String requestName = (String) call.method;
                        String permission = null;
                        if (requestName.equals("requestContactsPermission")) {
                            permission = "android.permission.READ_CONTACTS";
                        } else if (requestName.equals("requestMicrophonePermission")) {
                            permission = "android.permission.RECORD_AUDIO";
                        }
                        if (permission == null) {
                            ErrorReporter.illegalState("Unknown permission request.");
                            return;
                        }
                        requestPermission(
                                permission,
                                new PermissionCallback(result, this, permission, 1),
                                new PendingAction(result, this, permission));
                        return;
                    }
                // Caller ID needs API 29 or newer and an available role. Contacts permission is
                // requested first, and PendingAction mode 7 receives the role manager for the next
                // step.
                case "requestCallerId":
                    {
                        if (Build.VERSION.SDK_INT < 29) {
                            Dialogs.reject("Caller identification needs Android 10 or newer.");
                            return;
                        }
                        RoleManager roleManager = getSystemService(RoleManager.class);
                        if (!RoleSupport.isRoleAvailable(roleManager)) {
                            Dialogs.reject("This phone does not offer the caller ID role.");
                            return;
                        }
                        requestPermission("android.permission.READ_CONTACTS", result,
                                new PendingAction(7, roleManager, result, this));
                        return;
                    }
                // This call ends with an error in both branches; only the message depends on
                // whether the screen is visible.
                case "requestWhatsAppCallAccess":
                    if (appVisible && !isFinishing() && !isDestroyed()) {
                        ErrorReporter.illegalState("This website download does not request notification access. Use the Google Play build for optional WhatsApp caller detection.");
                        return;
                    }
                    ErrorReporter.illegalState("Open caller settings to review notification access.");
                    return;
                // A missing enabled flag fails. Turning detection off answers with all four flags
                // false; turning it on is refused.
                case "setWhatsAppCallerConsent":
                    {
                        if (!appVisible || isFinishing() || isDestroyed()) {
                            ErrorReporter.illegalState("Open caller settings to change notification access.");
                            return;
                        }
                        Boolean enabled = (Boolean) call.argument("enabled");
                        if (enabled == null) {
                            ErrorReporter.illegalState("Choose whether to enable caller detection.");
                            return;
                        }
                        boolean enabledValue = enabled;
                        stringArg(call, "disclosureVersion");
                        stringArg(call, "expectedContext");
                        if (!enabledValue) {
                            Pair[] consentPairs = new Pair[4];
                            consentPairs[0] = new Pair("whatsappDetectionSupported", Boolean.FALSE);
                            consentPairs[1] = new Pair("whatsappDetection", Boolean.FALSE);
                            consentPairs[2] = new Pair("whatsappConsent", Boolean.FALSE);
                            consentPairs[3] = new Pair("notificationAccess", Boolean.FALSE);
                            result.success(MapUtils.mapOf(consentPairs));
                            return;
                        }
                        Dialogs.reject("WhatsApp caller detection is available only in the Google Play build. You can still open a client and import a call recording.");
                        return;
                    }
                // Passkeys are reported available from API 28; getValue builds the manager first.
                case "passkeyAvailable":
                    passkeyManagerLazy.getValue();
                    result.success(Build.VERSION.SDK_INT >= 28);
                    return;
                // Both calls pass the registration flag, the options string and the reply to the
                // manager.
                case "createPasskey":
                case "usePasskey":
                    {
                        boolean isRegistration = Checks.areEqual((String) call.method, "createPasskey");
                        ((PasskeyManager) passkeyManagerLazy.getValue()).request(isRegistration, stringArg(call, "options"), result);
                        return;
                    }
                // Cancels the manager's current signal if there is one, and replies null either
                // way.
                case "cancelPasskey":
                    {
                        CancellationSignal operationSignal =
                                ((PasskeyManager) passkeyManagerLazy.getValue()).cancelSignal;
                        if (operationSignal != null) operationSignal.cancel();
                        result.success(null);
                        return;
                    }
                // PCM bytes are required. The runtime's live-call controller takes them by request
                // id, and its answer is the reply.
                case "writeRealtimeAudio":
                    {
                        NotificationHandler realtime =
                                AssistantRuntime.liveCalls();
                        String requestId = stringArg(call, "requestId");
                        byte[] bytes = (byte[]) call.argument("pcm");
                        if (bytes == null) {
                            ErrorReporter.illegalState("Live audio requires PCM bytes.");
                            return;
                        }
                        result.success(realtime.writeAudio(requestId, bytes));
                        return;
                    }

                // Live voice needs all other audio idle. The voice preview is stopped first; a
                // memo, a capture waiting for permission, an active capture or a spoken reply
                // refuses the start. The controller creates the session for the request id before
                // the permission step, so if that step throws, the session is marked failed with
                // the exception message before the exception is rethrown.
                case "startRealtimeAudio":
                    {
                        BetaUpdateManager.pause();
                        if (voicePreviewPlayer != null) VoicePreviewPlayer.stop(voicePreviewPlayer, null, 3);
                        if (recorder != null
                                || pendingVoiceRequestId != null
                                || (assistantSession != null && assistantSession.capture != null)
                                || assistantSession != null
                                        && assistantSession.speakingRequestId != null) {
                            ErrorReporter.illegalState(
                                    "Finish the current recording or spoken reply before starting live voice.");
                            return;
                        }
                        NotificationHandler realtimeOwner =
                                AssistantRuntime.liveCalls();
                        PermissionState requestedSession =
                                realtimeOwner.requestFor(
                                        stringArg(
                                                call,
                                                "requestId"));
                        // This callback takes the place of the reply for the permission step and
                        // is also handed to BackupExporter, which runs once access is granted.
                        PermissionCallback realtimeCallback =
                                new PermissionCallback(result, realtimeOwner, requestedSession, 0);
                        try {
                            requestPermission(
                                    "android.permission.RECORD_AUDIO",
                                    realtimeCallback,
                                    new BackupExporter(requestedSession, this, realtimeCallback, realtimeOwner, result));
                        } catch (Exception exception) {
                            String message = exception.getMessage();
                            realtimeOwner.fail(
                                    requestedSession,
                                    message == null ? "Live voice could not start." : message);
                            throw exception;
                        }
                        return;
                    }
                // muted counts only when it is a Boolean true; any other value unmutes.
                case "setRealtimeMuted":
                    result.success(
                            AssistantRuntime.liveCalls()
                                    .setMuted(
                                            stringArg(call, "requestId"),
                                            Checks.areEqual(call.argument("muted"), Boolean.TRUE)));
                    return;
                case "clearRealtimePlayback":
                    AssistantRuntime.liveCalls()
                            .clearPlayback(
                                    stringArg(call, "requestId"));
                    result.success(null);
                    return;
                // Wake listening is refused during a live call and while the screen is hidden. The
                // request is built from the expected workspace and identity (default device)
                // before the microphone is requested; WakeStartTask mode 1 then continues.
                case "startWakeListening":
                    {
                        if (AssistantRuntime.isLiveCallActive()) {
                            ErrorReporter.illegalState(
                                    "End the live voice call before enabling wake listening.");
                            return;
                        }
                        if (!appVisible) {
                            Dialogs.reject(
                                    "Open the app to enable wake listening.");
                            return;
                        }
                        StartRequest wakeOptions =
                                Pairs.wakeRequest(this, stringArg(call, "expectedWorkspaceId"), argOrDefault(call, "expectedIdentity", "device"));
                        requestPermission(
                                "android.permission.RECORD_AUDIO",
                                result,
                                new WakeStartTask(this, wakeOptions, result, 1));
                        return;
                    }
                // Speech stops any preview and pauses wake listening before speaking. The reply is
                // null even when no voice controller exists.
                case "speakAssistant":
                    if (voicePreviewPlayer != null) VoicePreviewPlayer.stop(voicePreviewPlayer, null, 3);
                    Pairs.pauseWake(this);
                    if (assistantSession != null)
                        assistantSession.speak(
                                stringArg(call, "requestId"), stringArg(call, "text"), (String) call.argument("language"));
                    result.success(null);
                    return;
                // A capture is refused during a live call, or while a memo, a pending capture or
                // an active capture exists. Wake listening is paused, and the request id is stored
                // before the permission step so onStop and cancelVoiceCapture can report it. The
                // id is cleared again if that step throws.
                case "startVoiceCapture":
                    {
                        if (voicePreviewPlayer != null) VoicePreviewPlayer.stop(voicePreviewPlayer, null, 3);
                        if (AssistantRuntime.isLiveCallActive()) {
                            ErrorReporter.illegalState("End the live voice call before starting another recording.");
                            return;
                        }
                        if (recorder != null
                                || pendingVoiceRequestId != null
                                || (assistantSession != null && assistantSession.capture != null)) {
                            ErrorReporter.illegalState("A recording is already in progress.");
                            return;
                        }
                        Pairs.pauseWake(this);
                        String captureId = pendingVoiceRequestId = stringArg(call, "requestId");
                        try {
                            requestPermission(
                                    "android.permission.RECORD_AUDIO", result, new PermissionResultHandler(this, captureId, result, call));
                        } catch (Exception e) {
                            pendingVoiceRequestId = null;
                            throw e;
                        }
                        return;
                    }
                case "cancelVoiceCapture":
                case "stopVoiceCapture":
                    {
                        String voiceRequestId =
                                stringArg(
                                        call,
                                        "requestId");
                        // A capture still waiting for permission ends here, and Dart receives a
                        // cancelled event with reason releasedBeforePermission.
                        if (Checks.areEqual(pendingVoiceRequestId, voiceRequestId)) {
                            pendingVoiceRequestId = null;
                            BinaryChannel channel = bridgeChannel;
                            if (channel == null) {
                                Checks.throwUninitialized("channel");
                                throw null;
                            }
                            channel.sendVoiceCaptureEvent(
                                    MapUtils.mapOf(
                                            Pairs.pair("requestId", voiceRequestId),
                                            Pairs.pair("event", "cancelled"),
                                            Pairs.pair("reason", "releasedBeforePermission")));
                        }
                        // stop sets stopRequested on the active capture when its request id
                        // matches and replies true, otherwise false. cancel passes the request id
                        // to cancelCapture and replies null.
                        boolean stopRecording = Checks.areEqual((String) call.method, "stopVoiceCapture");
                        VoiceController voiceController = assistantSession;
                        if (stopRecording) {
                            VoiceCapture activeRecording = voiceController != null ? voiceController.capture : null;
                            if (activeRecording != null
                                    && Checks.areEqual(activeRecording.requestId, voiceRequestId)) {
                                activeRecording.stopRequested = true;
                                result.success(true);
                            } else {
                                result.success(false);
                            }
                        } else {
                            if (voiceController != null)
                                VoiceController.cancelCapture(voiceController, voiceRequestId, null, 2);
                            result.success(null);
                        }
                        return;
                    }
                // Previews are refused while any memo, capture or speech is active. Wake listening
                // is paused, and the WAV bytes are required.
                case "previewAssistantVoice":
                    {
                        if (recorder != null
                                || pendingVoiceRequestId != null
                                || (assistantSession != null && assistantSession.capture != null)
                                || assistantSession != null
                                        && assistantSession.speakingRequestId != null) {
                            ErrorReporter.illegalState(
                                    "Finish recording or speaking before previewing a voice.");
                            return;
                        }
                        Pairs.pauseWake(this);
                        VoicePreviewPlayer player =
                                voicePreviewPlayer;
                        String previewId = stringArg(call, "requestId");
                        byte[] previewWav = (byte[]) call.argument("wav");
                        if (previewWav == null) {
                            ErrorReporter.illegalState("Voice preview requires WAV audio.");
                            return;
                        }
                        player.play(previewId, previewWav);
                        result.success(null);
                        return;
                    }
                // Stops the preview for the given request id with mode 2, while the lifecycle
                // methods use mode 3 with no id.
                case "stopAssistantVoicePreview":
                    if (voicePreviewPlayer != null)
                        VoicePreviewPlayer.stop(voicePreviewPlayer, stringArg(call, "requestId"), 2);
                    result.success(null);
                    return;
                case "stopAssistantSpeech":
                    if (assistantSession != null) assistantSession.stopSpeaking();
                    result.success(null);
                    return;
                // Depends on assistantSession having been set in configureFlutterEngine; the
                // controller's answer is the reply.
                case "playAssistantCallCue":
                    {
                        VoiceController cueSession = assistantSession;
                        result.success(cueSession.playCue(stringArg(call, "event")));
                        return;
                    }
                // Assistant import completion, release, call-recording discard and caller-draft
                // acknowledgement use ImportTask modes 0, 1, 2 and 4 on ioExecutor; deleteFile
                // uses mode 3.
                case "completeAssistantImport":
                    runInBackground(
                            this,
                            result,
                            new ImportTask(this, call, 0));
                    return;
                // Both media calls queue on mediaExecutor, with MediaRequestTask modes 1 and 2.
                case "releaseAiExtraction":
                    mediaExecutor.execute(
                            new MediaRequestTask(1, call, result, this));
                    return;
                case "getReadableMediaPreview":
                    mediaExecutor.execute(
                            new MediaRequestTask(2, call, result, this));
                    return;
                case "releaseAssistantImport":
                    runInBackground(
                            this,
                            result,
                            new ImportTask(this, call, 1));
                    return;
                case "discardCallRecording":
                    runInBackground(
                            this,
                            result,
                            new ImportTask(this, call, 2));
                    return;
                case "ackCallerDrafts":
                    runInBackground(
                            this,
                            result,
                            new ImportTask(this, call, 4));
                    return;
                // Reminders are scheduled by the two-argument ImportTask on ioExecutor.
                case "scheduleReminders":
                    runInBackground(
                            this,
                            result,
                            new ImportTask(call, this));
                    return;
                // Every capability flag is fixed except two. recording reflects the memo recorder,
                // and activeCall is true when the audio mode is 2 or 3.
                case "recordingStatus":
                    {
                        boolean activeRecording = this.recorder != null;
                        Pair[] hsVarArr = new Pair[7];
                        hsVarArr[0] = Pairs.pair("recording", activeRecording);
                        hsVarArr[1] = Pairs.pair("foregroundOnly", Boolean.TRUE);
                        hsVarArr[2] = Pairs.pair("microphoneRecap", Boolean.TRUE);
                        hsVarArr[3] = Pairs.pair("callAudioRecording", Boolean.FALSE);
                        hsVarArr[4] = Pairs.pair("whatsappCallRecording", Boolean.FALSE);
                        AudioManager callAudioManager = getSystemService(AudioManager.class);
                        Integer[] activeModes = new Integer[] { 2, 3 };
                        boolean inCall = ListUtils.listOf(activeModes).contains(callAudioManager.getMode());
                        hsVarArr[5] = Pairs.pair("activeCall", inCall);
                        hsVarArr[6] = Pairs.pair("explanation", "Record an explicit spoken recap after a call, or import a recording you are entitled to use. This app cannot capture both sides of phone or WhatsApp calls.");
                        result.success(MapUtils.mapOf(hsVarArr));
                        return;
                    }
                // A recording pick needs a visible screen. One audio file is picked, and the
                // AttachmentImports session and arguments go to PickResultCallback.
                case "pickCallRecording":
                    {
                        if (!appVisible) {
                            ErrorReporter.illegalState(
                                    "Open Call summary before choosing a recording.");
                            return;
                        }
                        Object pickRecordingIn = call.arguments;
                        Map pickRecordingMap = pickRecordingIn instanceof Map
                                ? (Map) pickRecordingIn
                                : null;
                        if (pickRecordingMap == null) pickRecordingMap = EmptyMap.INSTANCE;
                        AccountSession pickSession =
                                AttachmentImports.session(this, pickRecordingMap);
                        Intent intent =
                                new Intent("android.intent.action.OPEN_DOCUMENT");
                        intent.setType("audio/*");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                        startFileSelection(
                                intent,
                                result,
                                true,
                                new PickResultCallback(result, this, pickRecordingMap, pickSession));
                        return;
                    }
                // Limits come from the arguments. imagesOnly narrows the picker to images;
                // otherwise any type is allowed, limited by the extra mime-type list. Several
                // files may be picked.
                case "pickAssistantAttachments":
                    {
                        Object attachmentIn = call.arguments;
                        Map attachmentMap = attachmentIn instanceof Map
                                ? (Map) attachmentIn
                                : null;
                        if (attachmentMap == null) attachmentMap = EmptyMap.INSTANCE;
                        AccountSession attachmentSession =
                                AttachmentImports.session(this, attachmentMap);
                        ImportLimits limits =
                                AttachmentImports.limits(attachmentMap);
                        Intent pickerIntent =
                                new Intent("android.intent.action.OPEN_DOCUMENT");
                        pickerIntent.addCategory("android.intent.category.OPENABLE");
                        pickerIntent.setType(limits.imagesOnly ? "image/*" : "*/*");
                        pickerIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                        if (!limits.imagesOnly) {
                            pickerIntent.putExtra(
                                    "android.intent.extra.MIME_TYPES",
                                    AttachmentImports.mimeTypes());
                        }
                        pickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startFileSelection(
                                pickerIntent,
                                result,
                                true,
                                new PickResultCallback(
                                        result,
                                        this,
                                        attachmentSession,
                                        limits,
                                        0));
                        return;
                    }
                // Generic multi-file picker with no session or limits.
                case "pickFiles":
                    {
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                        intent.setType("*/*");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                        startFileSelection(intent, result, true, new PickFilesCallback(result, this));
                        return;
                    }
                case "normalizeAiAudio":
                    runInBackground(
                            this,
                            result,
                            new BridgeDispatcher(this, call, 25));
                    return;
                // The payload is sent and then cleared, so a second call returns null until
                // another intent arrives.
                case "getLaunchAction":
                    result.success(launchData);
                    launchData = null;
                    return;
                // Starts the uninstall screen built by BusinessResetter and replies true without
                // waiting.
                case "requestUninstall":
                    startActivity(BusinessResetter.uninstallIntent(this));
                    result.success(Boolean.TRUE);
                    return;
                // The handoff runs on the executor that CustomerHandoffNotifier supplies, not on
                // ioExecutor, with PendingAction mode 5 holding the workspace and client ids.
                case "teamCustomerHandoff":
                    {
                        String workspaceId = stringArg(call, "workspaceId");
                        String clientId = stringArg(call, "clientId");
                        Executor executor = CustomerHandoffNotifier.executor();
                        PendingAction handoff = new PendingAction(5, this, workspaceId, clientId);
                        executor.execute(new CardRunnable(12, handoff, this, result));
                        return;
                    }
                case "listCallerDrafts":
                    runInBackground(this, result, new WebBridgeTask(this, 18));
                    return;
                case "linkedVideoCache":
                    runInBackground(this, result, new WebBridgeTask(this, 17));
                    return;
                // contactsRefresh goes straight to ioExecutor. The other contacts calls first need
                // READ_CONTACTS, including contactsCreate and contactsEdit.
                case "contactsRefresh":
                    runInBackground(this, result, new BridgeDispatcher(this, call, 23));
                    return;
                case "contacts":
                    requestPermission("android.permission.READ_CONTACTS", result, new ActivityAction(this, result, 0));
                    return;
                case "contactsAccounts":
                    requestPermission("android.permission.READ_CONTACTS", result, new ActivityAction(this, result, 1));
                    return;
                case "contactsSearch":
                    requestPermission("android.permission.READ_CONTACTS", result, new ContactsTask(1, call, result, this));
                    return;
                case "contactsCreate":
                    requestPermission("android.permission.READ_CONTACTS", result, new ContactsTask(2, call, result, this));
                    return;
                case "contactsEdit":
                    requestPermission("android.permission.READ_CONTACTS", result, new ContactsTask(call, result, this));
                    return;
                // Account chooser limited to com.google accounts; ResultTask mode 6 reads the
                // result.
                case "contactsChooseGoogleAccount":
                    {
                        Intent intent = AccountManager.newChooseAccountIntent(null, null,
                                new String[] {"com.google"}, null, null, null, null);
                        launchIntentForResult(this, intent, result, new ResultTask(result, 6));
                        return;
                    }
                // A missing or non-map argument is logged as an empty event map.
                case "logAnalyticsEvent":
                    {
                        Object eventValue = call.arguments;
                        Map event = eventValue instanceof Map ? (Map) eventValue : null;
                        if (event == null) event = EmptyMap.INSTANCE;
                        result.success(AnalyticsConsentManager.INSTANCE.logEvent(this, event));
                        return;
                    }
                case "setAnalyticsConsent":
                    {
                        Object consentValue = call.arguments;
                        Map consent = consentValue instanceof Map ? (Map) consentValue : null;
                        if (consent == null) consent = EmptyMap.INSTANCE;
                        result.success(AnalyticsConsentManager.INSTANCE.setConsent(this, consent));
                        return;
                    }
                case "analyticsStatus":
                    result.success(AnalyticsConsentManager.INSTANCE.status(this));
                    return;
                case "callerStatus":
                    result.success(CallerCardController.status(this));
                    return;
                case "dismissCallerCard":
                    CallerCardController.dismiss();
                    result.success(null);
                    return;
                // Loads the stored state, copies its clients array into a list and looks up the
                // client by exact id. Absent state is treated as {} and an absent clients array as
                // empty; both end in the add-a-client error.
                case "previewCallerCard":
                    {
                        String stored = BackupUtils.readState(BackupUtils.INSTANCE, this);
                        JSONObject state = new JSONObject(stored == null ? "{}" : stored);
                        JSONArray clients = state.optJSONArray("clients");
                        if (clients == null) {
                            clients = new JSONArray();
                        }
                        IntRange indices = IndexRanges.range(0, clients.length());
                        ArrayList clientList = new ArrayList<>(CollectionSizeUtils.sizeHint(indices));
                        Iterator iterator = indices.iterator();
                        while (true) {
                            RangeIterator range = (RangeIterator) iterator;
                            if (!range.hasNext()) {
                                break;
                            }
                            clientList.add(clients.getJSONObject(range.nextInt()));
                        }
                        JSONObject client = null;
                        for (Object candidate : clientList) {
                            if (Checks.areEqual(((JSONObject) candidate).optString("id"), stringArg(call, "clientId"))) {
                                client = (JSONObject) candidate;
                                break;
                            }
                        }
                        if (client == null) {
                            ErrorReporter.illegalState("Add a client first, then preview their call card.");
                            return;
                        }
                        result.success(CallerCardHelper.preview(this, state, client));
                        return;
                    }
                // Memo recording starts after the microphone permission, through ActivityAction
                // mode 3.
                case "startRecording":
                    requestPermission("android.permission.RECORD_AUDIO", result, new ActivityAction(this, result, 3));
                    return;
                // The map that stopRecordingAndSave returns becomes the reply; its exceptions
                // leave through the final catch.
                case "stopRecording":
                    result.success(stopRecordingAndSave());
                    return;
                case "cancelRecording":
                    cancelRecording();
                    result.success(null);
                    return;
                case "permissionStatus":
                    result.success(permissionStatus());
                    return;
                case "authenticate":
                    authenticateDevice(result);
                    return;
                // Opens the overlay permission screen for this package; the reply does not wait.
                case "requestOverlay":
                    {
                        Uri uri = Uri.parse("package:" + getPackageName());
                        startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", uri));
                        result.success(null);
                        return;
                    }
                // A blank phone is refused. Uri.fromParts encodes the number, so a character such
                // as # stays part of it instead of starting a fragment.
                case "dial":
                    {
                        String phone = stringArg(call, "phone");
                        if (StringUtils.isBlank(phone)) {
                            Dialogs.reject("Add a phone number to this client first.");
                            return;
                        }
                        Uri uri = Uri.fromParts("tel", phone, null);
                        startActivity(new Intent("android.intent.action.DIAL", uri));
                        result.success(Boolean.TRUE);
                        return;
                    }
                // Any name not listed above is answered as not implemented.
                default:
                    result.notImplemented();
                    return;
            }
        } catch (Throwable thrown) {
            // Checked exceptions, such as IOException from shareContent or JSONException from
            // previewCallerCard, leave here without a throws clause.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Opens an app to send content on one channel: SMS, Email, WhatsApp or anything else. Every
     * path is checked against the active business before a channel is chosen. SMS takes text only.
     * Email and WhatsApp without attachments use mailto and wa.me links. Every other case builds a
     * send intent with file URIs and routes it by channel.
     */
    public final void shareContent(ArgumentMap call) throws IOException {
        // Missing arguments become defaults: channel Other, empty text, phone, email and title,
        // and no paths.
        String channel = (String) call.argument("channel");
        if (channel == null) channel = "Other";
        String text = (String) call.argument("text");
        if (text == null) text = "";
        String phone = (String) call.argument("phone");
        if (phone == null) phone = "";
        String email = (String) call.argument("email");
        if (email == null) email = "";
        String subject = (String) call.argument("title");
        if (subject == null) subject = "";
        List paths = (List) call.argument("paths");
        if (paths == null) paths = EmptyList.INSTANCE;

        String workspaceId = BusinessState.activeBusinessId(this);
        // Access is checked for all paths first, so a refused path stops the share before any
        // intent is built.
        for (Object path : paths) {
            MediaPreviews.checkAccess(this, (String) path, workspaceId);
        }

        if (channel.equals("SMS")) {
            if (!paths.isEmpty()) {
                Dialogs.reject("SMS supports text only. Use WhatsApp or email for attachments.");
                return;
            }
            if (StringUtils.isBlank(phone)) {
                Dialogs.reject("Add a phone number to this client first.");
                return;
            }
            // The smsto URI carries the number, and sms_body carries the text to the messaging
            // app.
            Intent intent =
                    new Intent("android.intent.action.SENDTO", Uri.fromParts("smsto", phone, null))
                            .putExtra("sms_body", text);
            startActivity(intent);
            return;
        }

        // Email without attachments uses a mailto URI holding the address, with subject and body as
        // query parameters.
        // Email with attachments falls through to the SEND branch.
        if (channel.equals("Email") && paths.isEmpty()) {
            if (StringUtils.isBlank(email)) {
                Dialogs.reject("Add an email address to this client first.");
                return;
            }
            // Each part goes through Uri.encode: a subject of "Hi there" becomes
            // subject=Hi%20there, and an & in the body cannot split the query.
            Uri emailUri =
                    Uri.parse("mailto:" + Uri.encode(email)
                            + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(text));
            Intent intent = new Intent(Intent.ACTION_SENDTO, emailUri);
            String emailApp = (String) call.argument("emailApp");
            if (emailApp == null) emailApp = "ask";
            // The email app preference defaults to ask, which opens the system chooser.
            launchEmailApp(intent, emailApp);
            return;
        }

        if (channel.equals("WhatsApp") && paths.isEmpty()) {
            // The link form needs an international number: the trimmed phone must start with + or
            // 00, and its digits must number 7 to 15 without a leading 0.
            String normalized = StringUtils.trim(phone).toString();
            if (!StringReplacer.startsWith(normalized, "+")
                    && !normalized.startsWith("00")) {
                Dialogs.reject(
                        "Add the country code to this client's phone number, for example +96170000000.");
                return;
            }
            String number = CallerCardHelper.digits(normalized);
            if (number.length() < 7 || number.length() >= 16 || number.startsWith("0")) {
                Dialogs.reject(
                        "Add a valid international phone number with its country code first.");
                return;
            }
            Uri whatsappUri =
                    Uri.parse("https://wa.me/" + number)
                            .buildUpon()
                            .appendQueryParameter("text", text)
                            .build();
            Intent intent = new Intent(Intent.ACTION_VIEW, whatsappUri);
            String waApp = (String) call.argument("whatsappApp");
            if (waApp == null) waApp = "ask";
            launchWhatsApp(intent, waApp);
            return;
        }

        // Each path becomes a content URI from fileUriFor, in the same order as paths.
        ArrayList uris = new ArrayList<>(CollectionSizeUtils.sizeHint(paths));
        for (Object path : paths) {
            uris.add(fileUriFor((String) path));
        }
        ArrayList validUris = new ArrayList<>(uris);
        // Several files need SEND_MULTIPLE; one file or none uses SEND.
        Intent intent = new Intent(validUris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);

        String type;
        if (paths.isEmpty()) {
            type = "text/plain";
        } else {
            ArrayList mimeTypes = new ArrayList<>(CollectionSizeUtils.sizeHint(paths));
            for (Object path : paths) {
                mimeTypes.add(MediaPreviews.mimeType(this, (String) path));
            }
            if (CollectionUtils.distinct(CollectionUtils.filterNotNull(mimeTypes)).size() == 1) {
                type = MediaPreviews.mimeType(this, (String) paths.get(0));
            } else {
                type = "*/*";
            }
        }
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // Email with attachments still needs an address, which goes in EXTRA_EMAIL.
        if (channel.equals("Email")) {
            if (StringUtils.isBlank(email)) {
                Dialogs.reject("Add an email address to this client first.");
                return;
            }
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
        }
        // EXTRA_STREAM holds one Uri for SEND and a list of Uris for SEND_MULTIPLE.
        if (validUris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) validUris.get(0));
        } else if (validUris.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, validUris);
        }
        // ClipData carries every URI, so the read grant added below covers all attachments, not
        // only the first.
        if (!validUris.isEmpty()) {
            ClipData clipData = ClipData.newRawUri("CRM attachment", (Uri) validUris.get(0));
            for (Object uri : CollectionUtils.tail(validUris)) {
                clipData.addItem(new ClipData.Item((Uri) uri));
            }
            intent.setClipData(clipData);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // WhatsApp and Email follow the saved app preference; other channels open the system
        // chooser.
        if (channel.equals("WhatsApp")) {
            String app = (String) call.argument("whatsappApp");
            if (app == null) app = "ask";
            launchWhatsApp(intent, app);
        } else if (channel.equals("Email")) {
            String app = (String) call.argument("emailApp");
            if (app == null) app = "ask";
            launchEmailApp(intent, app);
        } else {
            startActivity(
                    Intent.createChooser(
                            intent,
                            channel.equals("Email")
                                    ? "Choose your email app"
                                    : "Share prepared content"));
        }
    }

    /**
     * Turns the WhatsApp preference into candidate packages and keeps those that can handle the
     * intent. With none, the error message depends on the preference. With one, it starts
     * directly. With both, a chooser opens with the first as its main target and the second as an
     * initial intent.
     */
    public final void launchWhatsApp(Intent intent, String app) {
        Iterable packages;
        if (app.equals("personal")) {
            packages = ListUtils.singletonList("com.whatsapp");
        } else if (app.equals("business")) {
            packages = ListUtils.singletonList("com.whatsapp.w4b");
        } else {
            packages = ListUtils.listOf(new String[] {"com.whatsapp", "com.whatsapp.w4b"});
        }

        ArrayList intents = new ArrayList<>(CollectionSizeUtils.sizeHint(packages));
        for (Object pkg : packages) {
            intents.add(new Intent(intent).setPackage((String) pkg));
        }
        ArrayList available = new ArrayList<>();
        for (Object candidate : intents) {
            if (((Intent) candidate).resolveActivity(getPackageManager()) != null) {
                available.add(candidate);
            }
        }

        if (available.isEmpty()) {
            String message =
                    app.equals("ask")
                            ? "Install WhatsApp or WhatsApp Business to use this action."
                            : "The selected WhatsApp app is not installed. Change your WhatsApp preference in Settings.";
            ErrorReporter.illegalArgument(message);
            return;
        }
        if (available.size() == 1) {
            startActivity((Intent) CollectionUtils.first(available));
            return;
        }

        Intent chooser =
                Intent.createChooser((Intent) CollectionUtils.first(available), "Choose WhatsApp")
                        .putExtra(
                                Intent.EXTRA_INITIAL_INTENTS,
                                (Parcelable[]) CollectionUtils.tail(available).toArray(new Intent[0]));
        startActivity(chooser);
    }

    /**
     * ask opens the system chooser; gmail and outlook target their package; any other value is
     * refused as unsupported.
     */
    public final void launchEmailApp(Intent intent, String app) {
        if (app.equals("ask")) {
            startActivity(Intent.createChooser(intent, "Choose your email app"));
            return;
        }
        String pkg;
        if (app.equals("gmail")) {
            pkg = "com.google.android.gm";
        } else if (app.equals("outlook")) {
            pkg = "com.microsoft.office.outlook";
        } else {
            ErrorReporter.illegalState(
                    "Choose a supported email app in Settings.");
            return;
        }
        // An explicit package that is not installed is refused, with no fallback to the chooser.
        Intent target = new Intent(intent).setPackage(pkg);
        if (target.resolveActivity(getPackageManager()) != null) {
            startActivity(target);
            return;
        }
        Dialogs.reject(
                "The selected email app is not installed. Change your email app in Settings.");
    }

    /**
     * Works with or without an active memo. stop can throw when nothing has been captured yet,
     * which is ignored, and the recorder is released either way. The file is deleted and the
     * business id cleared, so a cancelled memo leaves nothing behind.
     */
    public final void cancelRecording() {
        MediaRecorder active = recorder;
        if (active != null) {
            try { active.stop(); } catch (Exception ignored) { }
            finally { active.release(); }
        }
        recorder = null;
        File pending = recordingFile;
        if (pending != null) pending.delete();
        recordingFile = null;
        recordingBusinessId = null;
    }

    /**
     * Location counts as granted with fine or coarse access, and onGranted then runs at once.
     * Otherwise both are requested together under 8201 with a LocationPermissionCallback, so the
     * user may grant coarse access only. As elsewhere, only one request may wait at a time.
     */
    public final void requestLocationPermission(MethodResult result, ActivityAction onGranted) {
        boolean fineGranted =
                checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0;
        boolean coarseGranted =
                checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0;
        if (fineGranted || coarseGranted) { onGranted.run(); return; }
        if (permissionCallback != null) {
            ErrorReporter.illegalState("Finish the current permission request first.");
            return;
        }
        permissionCallback = new LocationPermissionCallback(onGranted, this, result);
        requestPermissions(
                new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" },
                8201);
    }

    /**
     * Runs onGranted at once when the permission is already granted. Otherwise it stores a mode 1
     * ChainedCallback holding the action, permission and reply, then shows the dialog. A second
     * request while one is waiting fails instead of replacing the stored callback.
     */
    public final void requestPermission(String permission, MethodResult result, Action onGranted) {
        if (checkSelfPermission(permission) == 0) { onGranted.run(); return; }
        if (permissionCallback != null) {
            ErrorReporter.illegalState(
                    "Finish the current permission request first.");
            return;
        }
        permissionCallback = new ChainedCallback(onGranted, permission, this, result, 1);
        // Request code 8201 is answered in onRequestPermissionsResult.
        requestPermissions(new String[] { permission }, 8201);
    }

    /**
     * Launches a screen for a result, one at a time. trustReportedClip creates a random clip id
     * that tags the launch. Without a clip, the picker starts at once. With one and a live call,
     * the call must be connected and the activity open; the call's focus begins a session for the
     * clip under the controller lock, and applyFocus continues with AttachmentGuard. Any failure
     * is passed to the guard instead of being thrown.
     */
    public final void startFileSelection(
            Intent intent,
            MethodResult result,
            boolean trustReportedClip,
            Function2 onComplete) {
        if (pendingFileChooser != null) {
            ErrorReporter.illegalState(
                    "Finish the current file selection or security screen first.");
            return;
        }
        String clip = trustReportedClip ? UUID.randomUUID().toString() : null;
        // The pending chooser is stored before any launch, so a second selection is refused even
        // while focus handling is still in progress.
        pendingFileChooser = new TaggedCallback(1, onComplete, clip, this);
        if (clip == null) {
            launchFilePicker(this, result, intent, clip, null);
            return;
        }
        NotificationHandler voiceController =
                AssistantRuntime.liveCalls();
        AttachmentGuard attachmentGuard =
                new AttachmentGuard(this, result, intent, clip);
        // With no live call, focus needs no change and the guard completes without a failure.
        PermissionState callId = voiceController.activeCall;
        if (callId == null) {
            attachmentGuard.complete(null);
            return;
        }
        try {
            if (!AssistantRuntime.isActivityOpen()) {
                throw new IllegalArgumentException(
                        "Keep Beacon Desk open for a live voice call.");
            }
            voiceController.checkCall(callId);
            if (!callId.connected) {
                throw new IllegalStateException(
                        "Wait for the call to connect before choosing files.");
            }
            FocusDecision focusPolicy;
            // begin gets the clip id, the current elapsedRealtime and the call's focusLimit.
            // focusVersion is bumped under the same lock, so the new version and the new focus
            // change together.
            synchronized (voiceController.lock) {
                focusPolicy =
                        callId.focus.begin(
                                clip,
                                SystemClock.elapsedRealtime(),
                                callId.focusLimit);
                callId.focusVersion.incrementAndGet();
            }
            voiceController.applyFocus(callId, focusPolicy, attachmentGuard);
        } catch (Exception failure) {
            attachmentGuard.complete(failure);
        }
    }

    /**
     * Turns a launch intent into launchData. A SEND intent is parsed by SharedIntentHandler.
     * Otherwise a team calendar inbox flag, a live-call request or record ids are handled, in that
     * order. Consumed extras are removed from the intent, so handling the same intent object again
     * does not replay them.
     */
    public final void handleLaunchIntent(Intent intent) {
        if (Checks.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.SEND")) {
            Object result;
            try {
                // A parse error becomes a Failure value instead of propagating, and launchData is
                // then set to null.
                result = ((SharedIntentHandler) intentParserLazy.getValue()).parse(intent);
            } catch (Throwable t) {
                result = new Failure(t);
            }
            launchData = result instanceof Failure ? null : (Map) result;
            return;
        }
        // Only the exact value "1" counts; the workspace id defaults to an empty string.
        if (Checks.areEqual(intent != null ? intent.getStringExtra("teamCalendarInbox") : null, "1")) {
            Pair p1 = new Pair("teamCalendarInbox", "1");
            String workspaceId = intent.getStringExtra("workspaceId");
            if (workspaceId == null) workspaceId = "";
            Map map = MapUtils.mapOf(p1, new Pair("workspaceId", workspaceId));
            launchData = map;
            intent.removeExtra("teamCalendarInbox");
            intent.removeExtra("workspaceId");
            return;
        }
        if (intent != null) {
            String requestId = intent.getStringExtra("liveCallRequestId");
            // A live-call link is replayed only when it names the controller's active call. The
            // runtime must be ready, with an active call that hasActiveCall confirms; the ids must
            // match; the id must be at most 128 characters; and the action must be in
            // CallStates.ACTIONS. Any mismatch leaves launchData null, and a missing action counts
            // as open.
            if (requestId != null) {
                String action = intent.getStringExtra("liveCallAction");
                if (action == null) action = "open";
                intent.removeExtra("liveCallRequestId");
                intent.removeExtra("liveCallAction");
                launchData = null;
                Object pendingId;
                try {
                    NotificationHandler controller =
                            AssistantRuntime.liveCalls();
                    boolean ready = controller.isReady();
                    if (ready) {
                        PermissionState active =
                                controller.activeCall;
                        if (active != null) {
                            boolean snapshotValid =
                                    controller.hasActiveCall();
                            Object activeId =
                                    snapshotValid ? active.request.id : null;
                            pendingId = activeId;
                        } else pendingId = null;
                    } else pendingId = null;
                } catch (Throwable t) {
                    // Any failure while reading the controller counts as no active call.
                    pendingId = new Failure(t);
                }
                String activeRequestId =
                        pendingId instanceof Failure ? null : (String) pendingId;
                Map replayRequest = null;
                if (activeRequestId != null && !StringUtils.isBlank(activeRequestId)) {
                    if (requestId.equals(activeRequestId)
                            && activeRequestId.length() <= 128
                            && CollectionUtils.contains(CallStates.ACTIONS, action)) {
                        replayRequest = MapUtils.mapOf(new Pair("requestId", activeRequestId), new Pair("action", action));
                    }
                }
                if (replayRequest != null) {
                    Pair[] hsVarArr =
                            new Pair[2];
                    Object fetchedRequestId =
                            MapUtils.getValue(replayRequest, "requestId");
                    hsVarArr[0] = new Pair("liveCallRequestId", fetchedRequestId);
                    Object fetchedAction =
                            MapUtils.getValue(replayRequest, "action");
                    hsVarArr[1] = new Pair("liveCallAction", fetchedAction);
                    launchData = MapUtils.mapOf(hsVarArr);
                }
                return;
            }
        }
        // Record links: clientId, followUpId and personalReminderId are copied when present, with
        // workspaceId defaulting to personal. An intent with only clientId c1 yields {clientId:
        // c1, workspaceId: personal}. With none of the three, launchData keeps its previous value.
        LinkedHashMap assignee = new LinkedHashMap();
        if (intent != null) {
            String clientId = intent.getStringExtra("clientId");
            if (clientId != null) assignee.put("clientId", clientId);
        }
        if (intent != null) {
            String followUpId = intent.getStringExtra("followUpId");
            if (followUpId != null) assignee.put("followUpId", followUpId);
        }
        if (intent != null) {
            String personalReminderId = intent.getStringExtra("personalReminderId");
            if (personalReminderId != null) assignee.put("personalReminderId", personalReminderId);
        }
        if (!assignee.isEmpty()) {
            String workspaceId = intent != null ? intent.getStringExtra("workspaceId") : null;
            if (workspaceId == null) workspaceId = "personal";
            assignee.put("workspaceId", workspaceId);
            launchData = assignee;
            if (intent != null) intent.removeExtra("clientId");
            if (intent != null) intent.removeExtra("followUpId");
            if (intent != null) intent.removeExtra("personalReminderId");
            if (intent != null) intent.removeExtra("workspaceId");
        }
    }

    /**
     * Ends the live-call focus session of a picker whose launch failed. It waits while the screen
     * is hidden and consumes the pending clip id once. It does nothing more unless the active call
     * is still current and the runtime's activity is open. The focus end, and a version bump when
     * the action is not NONE, happen under the controller lock; applyFocus runs outside it with no
     * guard.
     */
    public final void processPendingSession() {
        if (!appVisible) return;
        String sessionId = pendingSessionId;
        if (sessionId == null) return;
        pendingSessionId = null;
        NotificationHandler voiceController =
                AssistantRuntime.liveCalls();
        PermissionState callId = voiceController.activeCall;
        FocusDecision focusPolicy;
        if (callId == null || !AssistantRuntime.isActivityOpen() || !voiceController.isCurrent(callId)) return;
        synchronized (voiceController.lock) {
            focusPolicy =
                    callId.focus.end(
                            sessionId,
                            SystemClock.elapsedRealtime());
            if (focusPolicy.action != FocusAction.NONE) {
                callId.focusVersion.incrementAndGet();
            }
        }
        voiceController.applyFocus(callId, focusPolicy, null);
    }

    /**
     * Stops the memo and registers its file with the business it was recorded for. The fields are
     * cleared before stop, so a throw from here on leaves no memo marked as running. A stop
     * failure or an empty file deletes the file and reports a too-short recording, and a business
     * change since the start deletes it too. The returned map holds a display name, the bare file
     * name as path, audio/mp4 and the size.
     */
    public final Map stopRecordingAndSave() {
        MediaRecorder active = recorder;
        if (active == null) {
            // recordingInterrupted chooses the message; onStop sets it when it discarded a memo.
            throw new IllegalStateException(
                    (recordingInterrupted
                            ? "Recording stopped when the app left the foreground. Please record again."
                            : "No recording is in progress.").toString());
        }
        File file = recordingFile;
        if (file == null) {
            ErrorReporter.illegalState("Recording file is unavailable.");
            return null;
        }
        String businessId = recordingBusinessId;
        recordingBusinessId = null;
        recorder = null;
        recordingFile = null;
        try {
            active.stop();
            if (file.length() <= 0L) throw new IllegalArgumentException("The recording is empty.");
        } catch (Exception error) {
            file.delete();
            throw new IllegalStateException("The recording was too short or interrupted. Please try again.");
        } finally {
            active.release();
        }
        try {
            if (businessId == null
                    || !BusinessState.activeBusinessId(this).equals(businessId)) {
                throw new IllegalArgumentException(
                        "The active business changed. Record this message again.");
            }
            String name =
                    file.getName();
            // The file is registered under its name, the same value the map returns as path.
            BusinessState.register(name, businessId);
        } catch (Exception cleanup) {
            file.delete();
            throw cleanup;
        }
        Pair[] hsVarArr = new Pair[4];
        String currentTime = Messages.concat(
                "Voice message ",
                new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault()).format(new Date()),
                ".m4a");
        hsVarArr[0] = new Pair("name", currentTime);
        String absolutePath = file.getName();
        hsVarArr[1] = new Pair("path", absolutePath);
        hsVarArr[2] = new Pair("mime", "audio/mp4");
        Long fileSize = file.length();
        hsVarArr[3] = new Pair("size", fileSize);
        return MapUtils.mapOf(hsVarArr);
    }

    /**
     * Applies the app-lock and screenshot settings from a CRM state JSON, after passing the raw
     * JSON to CallerCardController. JSON that cannot be parsed is treated as lock on and
     * screenshots off. When the lock changes from off to on, all app notifications are cleared and
     * the caller card is dismissed unless the settings keep it.
     */
    public final void applyAppSettings(String settingsJson) {
        try {
            CallerCardController.saveSettings(settingsJson);
            boolean lockEnabled = false;
            JSONObject settings;
            try {
                settings = new JSONObject(settingsJson == null ? "{}" : settingsJson);
            } catch (Exception e) {
                settings = new JSONObject()
                        .put("settings", new JSONObject().put("appLock", true).put("allowScreenshots", false));
            }
            JSONObject lockSection = settings.optJSONObject("settings");
            // A missing settings object or a missing appLock key counts as lock off.
            if (lockSection != null && lockSection.optBoolean("appLock", false)) {
                lockEnabled = true;
            }
            // Only the off-to-on change clears anything. With appLockActive false, settings
            // {appLock: true} clear notifications, and the next call with the same settings does
            // not.
            if (lockEnabled && !appLockActive) {
                getSystemService(NotificationManager.class).cancelAll();
                if (!CallerCardHelper.keepsCallerCard(settings)) {
                    CallerCardController.dismiss();
                }
            }
            Window window = getWindow();
            JSONObject screenSection = settings.optJSONObject("settings");
            // Window flag 8192 is added only when allowScreenshots is explicitly false; a missing
            // key defaults to true and clears the flag.
            if (screenSection != null && !screenSection.optBoolean("allowScreenshots", true)) {
                window.addFlags(8192);
            } else {
                window.clearFlags(8192);
            }
            // Stored last, so the next call compares against this result.
            appLockActive = lockEnabled;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Applies the settings of a freshly read or written CRM state (app lock, screenshots).
     */
    public final void applySecuritySettings(String crmJson) {
        applyAppSettings(crmJson);
    }

    /**
     * After account access changed: applies the state's settings to this activity and refreshes
     * the privacy of an open caller card.
     */
    public final void refreshNotificationsAndShortcuts(String crmJson) {
        applyAppSettings(crmJson);
        CallerCardController.refreshPrivacy(crmJson);
    }

    /**
     * Copies a shared document into app storage for the active business. The name and size come
     * from the provider, with document and 0 when unknown. A declared size over 1 GiB is refused
     * before copying, and the copy counts bytes so a stream without a declared size stops at the
     * same limit. The destination is deleted on any failure, and the import is refused if the
     * active business changed during the copy.
     */
    public final Map importDocument(Uri input) {
        try {
            String namespace = BusinessState.activeBusinessId(this);
            String name = "document";
            long size = 0L;
            try (Cursor cursor = getContentResolver().query(
                    input, new String[] { "_display_name", "_size" }, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String displayName = cursor.getString(0);
                    if (displayName != null) name = displayName;
                    if (!cursor.isNull(1)) size = cursor.getLong(1);
                }
            }
            if (size > 1_073_741_824L) {
                Dialogs.reject("Please choose files smaller than 1 GB.");
                return null;
            }
            // BackupUtils.uniqueName derives the stored file name from the display name before the
            // destination file is resolved.
            File destination = BackupUtils.file(this, BackupUtils.uniqueName(name));
            InputStream sharedInput;
            try {
                // openInputStream can return null; that case becomes an error here, and the
                // destination is deleted.
                sharedInput = getContentResolver().openInputStream(input);
                if (sharedInput == null) {
                    throw new IllegalStateException("This file is not available. Download it on your phone first.");
                }
            } catch (Exception failure) {
                destination.delete();
                throw failure;
            }
            try {
                try (InputStream source = sharedInput;
                        FileOutputStream copy = new FileOutputStream(destination)) {
                    // 64 KiB buffer. The limit is checked before each write: with 1,073,741,824
                    // bytes already copied, the next chunk of 65,536 bytes exceeds it, and the
                    // catch below deletes the partial file.
                    byte[] buffer = new byte[65536];
                    long copied = 0;
                    int length;
                    while ((length = source.read(buffer)) >= 0) {
                        copied += length;
                        if (copied > 1_073_741_824L) throw new IllegalArgumentException("Please choose files smaller than 1 GB.");
                        copy.write(buffer, 0, length);
                    }
                }
                // Compared after the copy, since the active business can change while a large file
                // is copied.
                if (!BusinessState.activeBusinessId(this).equals(namespace)) {
                    throw new IllegalArgumentException("The active business changed. Import this file again.");
                }
                String scopedName =
                        destination.getName();
                BusinessState.register(scopedName, namespace);
                Pair[] hsVarArr = new Pair[4];
                hsVarArr[0] = new Pair("name", name);
                String absolutePath = destination.getName();
                hsVarArr[1] = new Pair("path", absolutePath);
                // The provider's type is reported, or application/octet-stream when it gives none.
                String type = getContentResolver().getType(input);
                hsVarArr[2] = new Pair(
                        "mime", type != null ? type : "application/octet-stream");
                Long fileSize = destination.length();
                hsVarArr[3] = new Pair("size", fileSize);
                return MapUtils.mapOf(hsVarArr);
            } catch (Exception cleanup) {
                destination.delete();
                throw cleanup;
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Registers one observer for the whole contacts authority and its descendants, and only once
     * READ_CONTACTS is granted; a call made after the grant can still register it.
     */
    public final void registerContactsObserver() {
        if (contactsObserver != null || checkSelfPermission(
                "android.permission.READ_CONTACTS") != 0) return;
        ContactsObserver observer = new ContactsObserver(this, mainHandler, 2);
        getContentResolver().registerContentObserver(
                ContactsContract.AUTHORITY_URI, true, observer);
        contactsObserver = observer;
    }

    /**
     * requireFile runs first for its checks. The file then opens through a content URI with read
     * access in a chooser, or is refused when no viewer can handle its type.
     */
    public final void openLibraryFile(String relativePath) {
        MediaPreviews.requireFile(this, relativePath);
        Uri uri = fileUriFor(relativePath);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, MediaPreviews.mimeType(this, relativePath)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, "Open library file"));
        } else {
            Dialogs.reject(
                    "No viewer is installed for this file type. You can share it to another app instead.");
        }
    }

    /**
     * Maps a library path to a content URI through BackupUtils.file and the FileProvider authority
     * of the package plus .files; a path that is not a file is refused.
     */
    public final Uri fileUriFor(String relativePath) {
        File file = BackupUtils.file(this, relativePath);
        if (!file.isFile()) {
            Dialogs.reject("This library file is missing.");
            return null;
        }
        return FileProvider.getUriForFile(this, getPackageName() + ".files", file);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so a checked exception leaves without a throws
        // clause and this method never returns normally. Callers write throw rethrowUnchecked(t)
        // so the compiler sees that branch end.
        throw (T) thrown;
    }

}
