package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.View;

import com.belnolia.belnolia_crm.CrmCallerOverlayService;
import com.belnolia.belnolia_crm.CrmWakeService;
import com.belnolia.belnolia_crm.MainActivity;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One Runnable for several steps, chosen by kind; first, second and third hold what that kind
 * casts them to.
 * 0 (executor) answers wakeListeningStatus, setWakeCapturePaused and wakeHeartbeat (call,
 * arguments, result) on the main thread.
 * 1 (main) opens the caller card for an incoming call (context, draft, number) after matching
 * the number again against the stored clients.
 * 2 (posted to a shown card) keeps an overlay card alive with CrmCallerOverlayService (card
 * state, card view, context).
 * 3 (card executor) saves a caller card draft (card state, draft, callback) and answers the
 * callback on the main thread with whether it was saved.
 * 5 (main) runs a BusinessResetter action (action, failure holder, latch): a failure is kept for
 * the waiting thread and the latch always counts down.
 * 6 (call executor) resumes a live call's microphone and speaker after an interruption ended
 * (call, focus decision, controller).
 * 7 (main) answers a live-call pause callback once audio is paused (callback, controller, call).
 * 8 (main) reports a released live call as "ended" and runs its end listeners (call,
 * controller, listeners).
 * 9 (call executor) opens a live call's audio (controller, call, done callback taking the result
 * and the error): audio focus, communication mode, speaker route, 24 kHz mono PCM microphone
 * and speaker, and the capture and playback loops.
 * 12 (background executor) runs bridge work (work, activity, result) and answers its value or
 * its error on the main thread.
 */
public final class CardRunnable implements Runnable {
    /** Live call audio: 24 kHz, mono, 16-bit PCM in both directions. */
    public static final int SAMPLE_RATE = 24000;

    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public CardRunnable(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                answerWakeCall((ArgumentMap) this.first, (Map) this.second, this.third);
                return;
            case 1:
                showIncomingCard((Context) this.first, (JSONObject) this.second, (String) this.third);
                return;
            case 2: {
                OverlayState holder = (OverlayState) this.first;
                View card = (View) this.second;
                Context context = (Context) this.third;
                // Only the still active overlay window needs the service; an activity card lives
                // in its activity.
                if (CallerCardController.activeCard != holder || holder.container != card || holder.activity != null || !card.isAttachedToWindow()) {
                    return;
                }
                try {
                    context.startForegroundService(new Intent(context, CrmCallerOverlayService.class));
                } catch (Exception notAllowed) {
                    // The card stays on screen without its notification.
                }
                return;
            }
            case 3:
                saveCard((OverlayState) this.first, (JSONObject) this.second, (FrameHandler) this.third);
                return;
            case 5: {
                ObjectRef failure = (ObjectRef) this.second;
                try {
                    ((CancelCheck) this.first).a();
                } catch (Exception e) {
                    failure.e = e;
                } finally {
                    ((CountDownLatch) this.third).countDown();
                }
                return;
            }
            case 6:
                resumeCall((ActiveCallState) this.first, (FocusDecision) this.second, (LiveVoiceCallManager) this.third);
                return;
            case 7:
                ArrayUtils.refreshLiveCallNotification();
                ((FrameHandler) this.first).invoke(null);
                return;
            case 8:
                reportEnded((ActiveCallState) this.first, (LiveVoiceCallManager) this.second, (List) this.third);
                return;
            case 9:
                openCallAudio((LiveVoiceCallManager) this.first, (ActiveCallState) this.second, (kotlin.jvm.functions.Function2) this.third);
                return;
            default:
                runBridgeWork((CancelCheck) this.first, (MainActivity) this.second, (MethodResult) this.third);
                return;
        }
    }

    /** Wake status calls: the pause flag is "paused" (only Boolean.TRUE pauses); a heartbeat marks the wake session as used now. */
    private static void answerWakeCall(ArgumentMap call, Map arguments, Object result) {
        try {
            Context context = AssistantRuntime.appContext;
            Object value;
            String method = (String) call.method;
            if ("setWakeCapturePaused".equals(method)) {
                value = Pairs.setWakePaused(context, Boolean.TRUE.equals(arguments.get("paused")));
            } else {
                if ("wakeHeartbeat".equals(method)) {
                    CrmWakeService service = CrmWakeService.activeService;
                    if (service != null) {
                        Pairs.verifyActiveAccount(service, service.workspace, service.principal, service.access);
                        service.lastActivityTime = SystemClock.elapsedRealtime();
                    }
                }
                value = Pairs.wakeStatus(context);
            }
            AssistantRuntime.runOnMain(new MultiTask(result, 0, value));
        } catch (Exception e) {
            AssistantRuntime.runOnMain(new NativeErrorReporter((MethodResult) result, e, 0));
        }
    }

    /** The card is shown only while the number still matches the draft's client. */
    private static void showIncomingCard(Context context, JSONObject draft, String number) {
        try {
            String stored = LocalDataStore.instance.readEncrypted(context, "crm.bin");
            JSONObject crm = new JSONObject(stored == null ? "{}" : stored);
            JSONArray clients = crm.optJSONArray("clients");
            JSONObject client = CallerCardHelper.findMatchingClient(clients != null ? clients : new JSONArray(), number, CallerCardHelper.resolveCountryCode(context, crm));
            if (client == null || !client.optString("id").equals(draft.optString("clientId"))) {
                CallerCardHelper.lastStatusMessage = "Call detected; no unique client phone-number match. Check the saved country code.";
                CallerCardHelper.lastBlockedTime = System.currentTimeMillis();
                return;
            }
            CallerCardHelper.showCallerCard(context, crm, client, draft);
        } catch (Exception e) {
            CallerCardHelper.lastStatusMessage = "Call detected, but local client context could not be opened. Open Circles AI and test the caller card.";
            CallerCardHelper.lastBlockedTime = System.currentTimeMillis();
        }
    }

    /** A saved draft also tells the card's listener that caller drafts changed. */
    private static void saveCard(OverlayState state, JSONObject draft, FrameHandler callback) {
        boolean saved;
        String message;
        try {
            FollowUpReminders.saveCallerDraft(state.context, draft);
            saved = true;
            message = "Saved on this phone.";
        } catch (Exception e) {
            saved = false;
            message = e.getMessage() != null ? e.getMessage() : "The call note could not be saved.";
        }
        final boolean done = saved;
        final String shown = message;
        CallerCardController.mainHandler.post(() -> {
            if (state.messageView != null) {
                state.messageView.setText(shown);
            }
            if (done && CallerCardController.listener != null) {
                CallerCardController.listener.notifyChanged();
            }
            callback.invoke(done);
        });
    }

    /**
     * Nothing resumes for a call that was replaced or can no longer continue (canContinueCall
     * ends it then). A new capture sequence keeps audio read before the pause from being sent.
     */
    private static void resumeCall(ActiveCallState session, FocusDecision decision, LiveVoiceCallManager manager) {
        try {
            AudioWorker timeout = session.interruptTimeout;
            if (timeout != null) {
                manager.mainHandler.removeCallbacks(timeout);
            }
            session.interruptTimeout = null;
            if (!manager.canContinueCall(session)) {
                return;
            }
            session.captureSequence.incrementAndGet();
            AudioRecord recorder = session.recorder;
            if (recorder != null && recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                recorder.startRecording();
            }
            synchronized (session.lock) {
                AudioTrack track = session.track;
                if (track != null) {
                    track.play();
                }
            }
            manager.sendEvent(session, "resumed", Collections.singletonMap("reason", decision.reason));
            ArrayUtils.refreshLiveCallNotification();
        } catch (Exception e) {
            String message = e.getMessage();
            manager.failCall(session, message == null ? "Audio could not resume safely." : message, "audioResumeFailed");
        }
    }

    /** Every end listener runs, even when an earlier one fails. */
    private static void reportEnded(ActiveCallState session, LiveVoiceCallManager manager, List listeners) {
        manager.sendEvent(session, "ended", MapUtils.mapOf(
                new Pair("reason", session.endReason != null ? session.endReason : "ended"),
                new Pair("message", session.resultText)));
        ArrayUtils.refreshLiveCallNotification();
        for (Object listener : listeners) {
            try {
                ((CancelCheck) listener).invoke();
            } catch (Exception ignored) {
                // One failing listener does not keep the others from hearing the end.
            }
        }
    }

    /**
     * Each opened piece is recorded on the call before the next one, so a failure part way
     * leaves the call's release (AudioWorker kind 1, started by failCall) everything to undo.
     * The done callback hears {requestId, sampleRate} or the error on the main thread.
     */
    private static void openCallAudio(LiveVoiceCallManager manager, ActiveCallState session, kotlin.jvm.functions.Function2 done) {
        try {
            manager.ensureCanStart(session);
            AudioManager audio = manager.audioManager;
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(attributes)
                    .build();
            if (audio.requestAudioFocus(focusRequest) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                throw new IllegalStateException("Another app is using audio. Try live voice again.");
            }
            session.focusRequest = focusRequest;
            session.previousMode = audio.getMode();
            session.previousSpeakerphone = audio.isSpeakerphoneOn();
            audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
            session.modeChanged = true;
            session.communicationMode = true;
            manager.routeToSpeaker(session);
            AudioFormat input = new AudioFormat.Builder().setSampleRate(SAMPLE_RATE)
                    .setChannelMask(AudioFormat.CHANNEL_IN_MONO).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build();
            int inputBuffer = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 9600);
            AudioRecord recorder = new AudioRecord.Builder().setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION)
                    .setAudioFormat(input).setBufferSizeInBytes(inputBuffer).build();
            session.recorder = recorder;
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("The microphone is not available for live voice.");
            }
            AudioFormat output = new AudioFormat.Builder().setSampleRate(SAMPLE_RATE)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build();
            int outputBuffer = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 9600);
            AudioTrack track = new AudioTrack.Builder().setAudioAttributes(attributes).setAudioFormat(output)
                    .setBufferSizeInBytes(outputBuffer).setTransferMode(AudioTrack.MODE_STREAM).build();
            synchronized (session.lock) {
                session.track = track;
            }
            recorder.startRecording();
            track.play();
            Thread capture = new Thread(new AudioWorker(manager, session, 2), "live-call-capture");
            session.captureThread = capture;
            Thread playback = new Thread(new AudioWorker(manager, session, 3), "live-call-playback");
            session.playbackThread = playback;
            capture.start();
            playback.start();
            session.connected = true;
            ArrayUtils.refreshLiveCallNotification();
            Map started = MapUtils.mapOf(new Pair("requestId", session.session.id), new Pair("sampleRate", SAMPLE_RATE));
            manager.mainHandler.post(() -> done.invoke(started, null));
        } catch (Exception e) {
            String message = e.getMessage();
            manager.failCall(session, message == null ? "Live voice could not start." : message, "startFailed");
            manager.mainHandler.post(() -> done.invoke(null, e));
        }
    }

    /** The value goes to success, an exception to MainActivity.replyWithError. */
    private static void runBridgeWork(CancelCheck work, MainActivity activity, MethodResult result) {
        try {
            Object value = work.invoke();
            activity.runOnUiThread(() -> result.success(value));
        } catch (Exception e) {
            activity.runOnUiThread(() -> MainActivity.replyWithError(result, e));
        }
    }
}
