/*
 * Runs one live voice call at a time, held in activeCall. startCall checks that the assistant is
 * ready and the phone is in normal audio mode, then installs a new ActiveCallState under lock.
 * Later steps require that session to still be activeCall and active in businessRegistry.
 * canContinueCall and ensureCanStart re-check phone, permission, background and account state, and
 * end the call when any of them changes. Ending goes through finishCall or failCall, which mark
 * the session under lock and then call launchCallLoop. State changes leave through bridge.emit as
 * realtimeAudioState events.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveVoiceCallManager {

    public final Context context;
    public final NativeBridge bridge;
    /** AssistantRuntime::emitAcknowledged: sends an event and hands Dart's acknowledgement to a callback. */
    public final kotlin.jvm.functions.Function3 acknowledgedEmitter;
    /**
     * Main-thread handler used for end-listener callbacks when no call matches and for
     * interruption timeouts, which removeCallbacks can later cancel.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single worker thread, so the call loop, card tasks and post-interruption tasks queued here
     * run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final AudioManager audioManager;
    public final BusinessRegistry businessRegistry = new BusinessRegistry();
    /**
     * Guards the start and end transitions of activeCall. Readers elsewhere take the volatile
     * field without it, so they can see a session that is about to end.
     */
    public final Object lock = new Object();

    /**
     * finishCall and failCall release the business session without clearing this field, so checks
     * pair identity with activeCall and businessRegistry.isActive.
     */
    public volatile ActiveCallState activeCall;

    public LiveVoiceCallManager(final Context context, final NativeBridge bridge,
            final kotlin.jvm.functions.Function3 acknowledgedEmitter) {
        this.context = context;
        this.bridge = bridge;
        this.acknowledgedEmitter = acknowledgedEmitter;
        audioManager = (AudioManager) context.getSystemService(AudioManager.class);
    }

    /**
     * Preconditions run in order: assistant ready, entries ready, normal audio mode, then the
     * session key, which is built before any session is opened. The background and overlay flags
     * are snapshotted from the settings in crm.bin; a missing file or missing settings object
     * makes them all false. A new call replaces activeCall without ending the previous one here.
     */
    public final ActiveCallState startCall(final String requestId) throws JSONException {
        if (!AssistantRuntime.isReady()) {
            Guard.reject("Keep Circles AI open for a live voice call.");
            return null;
        }
        Entries.ensureReady(context);
        if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
            Guard.reject("Finish the phone, WhatsApp or other audio call before using live voice.");
            return null;
        }
        final String sessionKey = buildSessionKey();
        final ActiveCallState state;
        synchronized (lock) {
            final BusinessSession session = businessRegistry.open(requestId);
            final String stored = SecureFiles.INSTANCE.read(context, "crm.bin");
            final JSONObject settings = new JSONObject(stored == null ? "{}" : stored).optJSONObject("settings");
            final JSONObject safeSettings = settings != null ? settings : new JSONObject();
            final boolean backgroundCalls = safeSettings.optBoolean("aiBackgroundLiveCalls", false);
            final boolean backgroundTasks = safeSettings.optBoolean("aiBackgroundLiveTasks", false);
            final boolean overlay = safeSettings.optBoolean("aiLiveCallOverlay", false);
            state = activeCall = new ActiveCallState(session, sessionKey, backgroundCalls,
                    backgroundTasks, overlay);
        }
        return state;
    }

    /**
     * Lets an existing session go on only while all of the following hold. It is still current and
     * active. The assistant is ready, or the call is connected, or background calls are enabled
     * and ArrayUtils reports the background call active. The account key matches the one captured
     * at start. For background calls, the setting is still on and notifications are allowed.
     */
    public final void ensureCanStart(final ActiveCallState session) throws JSONException {
        if (!businessRegistry.isActive(session.session) || activeCall != session) {
            CheckFailures.error("This live voice session was cancelled.");
            return;
        }
        if (!AssistantRuntime.isReady() && !isCallConnected(session.session.id)) {
            if (!session.backgroundCalls) {
                Guard.reject("Keep Circles AI open or enable background calls before starting a call.");
                return;
            }
            if (!ArrayUtils.isBackgroundCallActive(session.session.id)) {
                Guard.reject("Keep Circles AI open or enable background calls before starting a call.");
                return;
            }
        }
        if (!buildSessionKey().equals(session.sessionKey)) {
            CheckFailures.error("The active account or business changed. Start a new live voice call.");
            return;
        }
        if (session.backgroundCalls) {
            // Re-reads the stored setting instead of trusting session.backgroundCalls, so turning
            // it off mid-call is caught.
            final String stored = SecureFiles.INSTANCE.read(context, "crm.bin");
            final JSONObject settings = new JSONObject(stored == null ? "{}" : stored).optJSONObject("settings");
            final JSONObject safeSettings = settings != null ? settings : new JSONObject();
            if (!safeSettings.optBoolean("aiBackgroundLiveCalls", false)) {
                Guard.reject("Background calls were turned off.");
                return;
            }
            if (!ArrayUtils.canPostNotifications(context)) {
                Guard.reject("Allow notifications before continuing a background call so Stop remains available.");
            }
        }
    }

    /**
     * On API 31 and later, the current headset device is kept if there is one. Otherwise the first
     * available headset wins, and then the built-in speaker. speakerRouted is set only when
     * setCommunicationDevice reports success.
     */
    public final void routeToSpeaker(final ActiveCallState session) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            final List<AudioDeviceInfo> devices = audioManager.getAvailableCommunicationDevices();
            final Set<Integer> headsetTypes = CollectionHelpers.setOf(new Integer[]{
                Integer.valueOf(AudioDeviceInfo.TYPE_WIRED_HEADSET),
                Integer.valueOf(AudioDeviceInfo.TYPE_WIRED_HEADPHONES),
                Integer.valueOf(AudioDeviceInfo.TYPE_USB_HEADSET),
                Integer.valueOf(AudioDeviceInfo.TYPE_BLUETOOTH_SCO),
                Integer.valueOf(AudioDeviceInfo.TYPE_BLE_HEADSET)
            });
            AudioDeviceInfo selected = null;
            final AudioDeviceInfo current = audioManager.getCommunicationDevice();
            if (current != null && headsetTypes.contains(Integer.valueOf(current.getType()))) {
                selected = current;
            }
            if (selected == null) {
                // Prefer any available headset, otherwise fall back to the built-in speaker.
                final Iterator<AudioDeviceInfo> iterator = devices.iterator();
                while (iterator.hasNext()) {
                    final AudioDeviceInfo candidate = iterator.next();
                    if (headsetTypes.contains(Integer.valueOf(candidate.getType()))) {
                        selected = candidate;
                        break;
                    }
                }
                if (selected == null) {
                    selected = detectLoudspeaker(devices);
                }
            }
            // A false return from setCommunicationDevice is handled the same way as finding no
            // device.
            if (selected != null && audioManager.setCommunicationDevice(selected)) {
                session.speakerRouted = true;
                return;
            }
            CheckFailures.error("The phone could not select a call speaker. Check your connected headset.");
            return;
        }
        // Before API 31, routing is left alone while a wired or SCO headset is on, and
        // speakerRouted stays false.
        if (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothScoOn()) {
            return;
        }
        audioManager.setSpeakerphoneOn(true);
        session.speakerRouted = true;
    }

    public final void launchCallLoop(final ActiveCallState session) {
        // compareAndSet lets only the first caller submit the AudioWorker, so repeated calls from
        // failCall and finishCall submit at most one worker per session.
        if (session.launched.compareAndSet(false, true)) {
            executor.execute(new AudioWorker(this, session, 1));
        }
    }

    public final void setPlaying(final ActiveCallState session, final boolean playing,
            final long queuedBytes) {
        // Emits only when the playing state changes; switching off also zeroes the stored level
        // and sends a playbackLevel event of 0.
        if (session.playing == playing) {
            return;
        }
        session.playing = playing;
        sendEvent(session, "playback",
                MapUtils.of(new NamedValue[]{
                        new NamedValue("playing", Boolean.valueOf(playing)),
                        new NamedValue("queuedBytes", Long.valueOf(queuedBytes))}));
        if (!playing) {
            session.level = 0.0;
            sendEvent(session, "playbackLevel",
                    Collections.singletonMap("level", Double.valueOf(0.0)));
        }
    }

    public final void failCall(final ActiveCallState session, final String message,
            final String reason) {
        synchronized (lock) {
            // Failures reported for a session that is no longer current or active are ignored.
            // launchCallLoop runs only after the lock is released.
            if (activeCall != session || !businessRegistry.isActive(session.session)) {
                return;
            }
            session.resultText = StringHelpers.truncate(300, message);
            session.endReason = reason;
            session.focus.stop();
            session.generation.incrementAndGet();
            businessRegistry.release(session.session.id);
        }
        launchCallLoop(session);
    }

    public final void onPermissionDenied(final ActiveCallState session, final String message) {
        if (businessRegistry.isActive(session.session)) {
            failCall(session, message, "permissionDenied");
        }
    }

    public final void sendEvent(final ActiveCallState session, final String event,
            final Map<String, ?> details) {
        // The requestId and event entries are merged with details into a single realtimeAudioState
        // payload.
        bridge.emit("realtimeAudioState", MapUtils.merge(
                MapUtils.of(new NamedValue[]{
                        new NamedValue("requestId", session.session.id),
                        new NamedValue("event", event)}),
                details));
    }

    public static void finishCall(final LiveVoiceCallManager manager, String requestId,
            String reason, CancelCheck listener, final int defaults) {
        // Each set bit in defaults replaces the matching argument with its default value.
        if ((defaults & 1) != 0) {
            requestId = null;
        }
        if ((defaults & 2) != 0) {
            reason = "ended";
        }
        if ((defaults & 4) != 0) {
            listener = null;
        }
        // With no current session, or a requestId naming a different one, the listener is posted
        // to the main thread at once and nothing else happens. Otherwise the listener joins
        // endListeners, and the end steps run only while the session is still active, so a
        // repeated finish only adds its listener. Example: defaults 4, as canContinueCall passes,
        // clears just the listener. Defaults 3 clears requestId, which then matches any current
        // call, and forces the reason ended.
        final ActiveCallState session;
        synchronized (manager.lock) {
            session = manager.activeCall;
            if (session == null
                    || requestId != null && !ObjectChecks.areEqual(session.session.id, requestId)) {
                if (listener != null) {
                    manager.mainHandler.post(new CallbackRunnable(listener, 1));
                }
                return;
            }
            if (listener != null) {
                session.endListeners.add(listener);
            }
            if (manager.businessRegistry.isActive(session.session)) {
                session.endReason = reason;
                session.focus.stop();
                session.generation.incrementAndGet();
                manager.businessRegistry.release(session.session.id);
            }
        }
        manager.launchCallLoop(session);
    }

    /** finishCall under the name some callers use (the Kotlin default-argument form). */
    public static void finishCall$default(final LiveVoiceCallManager manager, final String requestId,
            final String reason, final CancelCheck listener, final int defaults) {
        finishCall(manager, requestId, reason, listener, defaults);
    }

    /** Same as finishCall: ends the live call. */
    public static void endCall$default(final LiveVoiceCallManager manager, final String requestId,
            final String reason, final CancelCheck listener, final int defaults) {
        finishCall(manager, requestId, reason, listener, defaults);
    }

    /**
     * Checks run in priority order, so a ringing phone is reported as incomingCall even if the
     * microphone permission was also revoked. A session that is no longer current returns false
     * without being finished again. For the first failing check, incomingCall is set only for that
     * reason and the call ends with it.
     */
    public final boolean canContinueCall(final ActiveCallState session) {
        if (!businessRegistry.isActive(session.session) || activeCall != session) {
            return false;
        }
        String reason = null;
        if (isPhoneCallActive()) {
            reason = "incomingCall";
        } else if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            reason = "permissionRevoked";
        } else if (!AssistantRuntime.isReady() && !isCallConnected(session.session.id)
                && (!session.backgroundCalls || !ArrayUtils.isBackgroundCallActive(session.session.id))) {
            reason = "activityPaused";
        } else if (session.backgroundCalls && !ArrayUtils.canPostNotifications(context)) {
            reason = "notificationRevoked";
        } else {
            Object access;
            // Any throwable from ensureCanStart counts as accessChanged.
            try {
                ensureCanStart(session);
                access = UnitValue.INSTANCE;
            } catch (Throwable e) {
                access = new CaughtFailure(e);
            }
            if (access instanceof CaughtFailure) {
                reason = "accessChanged";
            }
        }
        if (reason == null) {
            return true;
        }
        session.incomingCall = reason.equals("incomingCall");
        finishCall(this, session.session.id, reason, null, 4);
        return false;
    }

    public final void dispatchAction(final ActiveCallState session, final FocusDecision decision,
            final FrameHandler recording) {
        // Maps decision.kind by ordinal. Ordinal 0 does nothing, 1 is a recoverable interruption,
        // 2 queues a CardRunnable, and 3 ends the call as incoming with decision.reason. Any other
        // ordinal throws. Only ordinals 1 to 3 refresh the notification.
        final int type = decision.kind.ordinal();
        if (type != 0) {
            if (type != 1) {
                if (type != 2) {
                    if (type != 3) {
                        throw new UnknownActionException();
                    }
                    session.incomingCall = true;
                    finishCall(this, session.session.id, decision.reason, null, 4);
                } else {
                    executor.execute(new CardRunnable(6, session, decision, this));
                }
            } else {
                // Only one interruption timeout is pending at a time: the earlier one is removed
                // before the new AudioWorker is posted for decision.durationMs, so back-to-back
                // interruptions restart the wait.
                final AudioWorker previous = session.interruptTimeout;
                if (previous != null) {
                    mainHandler.removeCallbacks(previous);
                }
                final AudioWorker timeout = session.interruptTimeout = new AudioWorker(session, this);
                mainHandler.postDelayed(timeout, decision.durationMs);
                sendEvent(session, "interrupted",
                        MapUtils.of(new NamedValue[]{
                                new NamedValue("reason", decision.reason),
                                new NamedValue("recoverable", Boolean.TRUE),
                                new NamedValue("resumeWithinMs", decision.durationMs)}));
                sendEvent(session, "playbackLevel",
                        Collections.singletonMap("level", Double.valueOf(0.0)));
                executor.execute(new DeferredTask2(this, session, recording, decision, 1));
            }
            ArrayUtils.refreshLiveCallNotification();
        }
    }

    public final boolean canRunInBackground() {
        final ActiveCallState session = activeCall;
        // True only for an active call that opted into background calls and that ArrayUtils still
        // reports as a running background call.
        if (session == null || !session.backgroundCalls
                || !businessRegistry.isActive(session.session)) {
            return false;
        }
        return ArrayUtils.isBackgroundCallActive(session.session.id);
    }

    /**
     * Only answers whether a restart is allowed: background running must be possible and
     * ensureCanStart must complete without throwing.
     */
    public final boolean tryRestartCall() {
        final ActiveCallState session = activeCall;
        if (session == null || !canRunInBackground()) {
            return false;
        }
        Object access;
        try {
            ensureCanStart(session);
            access = UnitValue.INSTANCE;
        } catch (Throwable e) {
            access = new CaughtFailure(e);
        }
        return !(access instanceof CaughtFailure);
    }

    /**
     * While isCallConnected holds, incoming bytes are dropped and the result reports 0 queued
     * bytes with discarded true. Otherwise the bytes join the queue under session.lock. The
     * reported total is the queued bytes plus counters.unwrap of the track head position; for
     * example, 4000 queued and 16000 played gives 20000. Any exception ends the call as
     * playbackOverflow and is rethrown.
     */
    public final Map<String, Object> writeAudio(final String requestId, final byte[] data) {
        final ActiveCallState session = getActiveCall(requestId);
        if (!session.connected) {
            CheckFailures.error("Live audio is still starting.");
            return null;
        }
        if (isCallConnected(requestId)) {
            return MapUtils.of(new NamedValue[]{
                    new NamedValue("queuedBytes", Long.valueOf(0L)),
                    new NamedValue("discarded", Boolean.TRUE)});
        }
        try {
            synchronized (session.lock) {
                final AudioTrack track = session.track;
                if (track == null) {
                    throw new IllegalStateException("The live speaker is closed.");
                }
                final long playedBytes = session.counters.unwrap(track.getPlaybackHeadPosition());
                session.queue.append(data);
                setPlaying(session, true, session.queue.queued + playedBytes);
                return Collections.<String, Object>singletonMap("queuedBytes",
                        Long.valueOf(session.queue.queued + playedBytes));
            }
        } catch (Exception e) {
            final String message = e.getMessage();
            failCall(session, message != null ? message : "Live audio playback failed.",
                    "playbackOverflow");
            throw e;
        }
    }

    public final Map<String, Object> setMuted(final String requestId, final boolean muted) {
        final ActiveCallState session = getActiveCall(requestId);
        // The mute flag is written without taking a lock; the returned map echoes the new value.
        session.microphoneMuted.value = muted;
        sendEvent(session, "muted",
                Collections.singletonMap("muted", Boolean.valueOf(muted)));
        ArrayUtils.refreshLiveCallNotification();
        return Collections.<String, Object>singletonMap("muted", Boolean.valueOf(muted));
    }

    /**
     * AudioTrack.flush only discards data on a paused or stopped track, so pause comes first. The
     * counters are zeroed to match the emptied track. Playback restarts only while the session is
     * active and focus is not paused.
     */
    public final void flushPlayback(final String requestId) {
        final ActiveCallState session = getActiveCall(requestId);
        synchronized (session.lock) {
            final PlaybackQueue queue = session.queue;
            ((ArrayDeque) queue.items).clear();
            queue.queued = 0;
            session.levelMeter.reset();
            final AudioTrack track = session.track;
            if (track != null) {
                track.pause();
                track.flush();
                final PlaybackCounters counters = session.counters;
                counters.written = 0L;
                counters.base = 0L;
                counters.offset = 0L;
                if (businessRegistry.isActive(session.session)
                        && !session.focus.paused) {
                    track.play();
                }
            }
            // Reports playback stopped with 0 queued bytes; setPlaying sends nothing if playback
            // had already stopped.
            setPlaying(session, false, 0L);
        }
    }

    public final boolean isActiveCall(final String requestId) {
        final ActiveCallState session = activeCall;
        return session != null
                && ObjectChecks.areEqual(session.session.id, requestId)
                && businessRegistry.isActive(session.session);
    }

    /**
     * A null requestId matches any current call. Connected means the focus has a worker and is
     * paused; writeAudio drops audio in that state, and the start checks accept it in place of a
     * ready assistant.
     */
    public final boolean isCallConnected(final String requestId) {
        final ActiveCallState session = activeCall;
        return session != null
                && (requestId == null || ObjectChecks.areEqual(session.session.id, requestId))
                && businessRegistry.isActive(session.session)
                && session.focus.worker != null
                && session.focus.paused;
    }

    /**
     * Needs only a matching session id and a paused focus; business activity is not checked.
     */
    public final boolean isOutputReady(final String requestId) {
        final ActiveCallState session = activeCall;
        if (session == null || !ObjectChecks.areEqual(session.session.id, requestId)) {
            return false;
        }
        final AudioFocusState focus = session.focus;
        return focus != null && focus.paused;
    }

    public final boolean isMuted(final String requestId) {
        final ActiveCallState session = activeCall;
        return session != null
                && ObjectChecks.areEqual(session.session.id, requestId)
                && session.microphoneMuted.value;
    }

    /**
     * Audio mode IN_CALL or RINGTONE counts as a call without any permission. Without
     * READ_PHONE_STATE the answer is false. Otherwise any non-idle TelephonyManager state counts
     * as a call, and a throwable from the lookup yields false.
     */
    public final boolean isPhoneCallActive() {
        if (audioManager.getMode() == AudioManager.MODE_IN_CALL
                || audioManager.getMode() == AudioManager.MODE_RINGTONE) {
            return true;
        }
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        Object callState;
        try {
            callState = context.getSystemService(TelephonyManager.class).getCallState()
                    != TelephonyManager.CALL_STATE_IDLE;
        } catch (Throwable e) {
            callState = new CaughtFailure(e);
        }
        return (Boolean) (callState instanceof CaughtFailure ? Boolean.FALSE : callState);
    }

    /**
     * Gate used by writeAudio, setMuted and flushPlayback before they touch session state.
     */
    public final ActiveCallState getActiveCall(final String requestId) {
        final ActiveCallState session = activeCall;
        if (session == null
                || !ObjectChecks.areEqual(session.session.id, requestId)
                || !businessRegistry.isActive(session.session)) {
            CheckFailures.error("This live voice session has ended.");
            return null;
        }
        return session;
    }

    /**
     * Joins the scope key, cloud user id and store fingerprint with "|", so a change in any of
     * them after startCall makes ensureCanStart end the call. A pending account removal under
     * BUSINESS_LOCK is rejected first, and applyActiveBusiness receives the serialized store
     * before the key parts are read.
     */
    public final String buildSessionKey() throws JSONException {
        final String stored = SecureFiles.INSTANCE.read(context, "crm.bin");
        final JSONObject store = new JSONObject(stored == null ? "{}" : stored);
        if (CloudAccountManager.isAccountRemovalPending(CloudAccountManager.BUSINESS_LOCK, store)) {
            Guard.reject("Reconnect and unlock this business before using live voice.");
            return null;
        }
        final String dataJson = store.toString();
        CloudAccountManager.applyActiveBusiness(context, dataJson);
        return ScopeKeys.currentScopeKey(context) + "|" + CloudAccountManager.getCloudUserId(context)
                + "|" + Entries.fingerprint(store);
    }

    /**
     * Returns the first built-in speaker in list order, or null, which sends routeToSpeaker to its
     * error.
     */
    private AudioDeviceInfo detectLoudspeaker(final List<AudioDeviceInfo> devices) {
        for (final AudioDeviceInfo device : devices) {
            if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                return device;
            }
        }
        return null;
    }
}
