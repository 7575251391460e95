/*
 * Runs one of seven steps chosen by kind, reading its inputs from four untyped slots. The steps
 * include finishing jobs and then running an optional follow-up task, pausing audio for a live
 * call, and starting an activity while another thread waits on a latch. Others forward speech and
 * capture events to an event sink, or load and then post a client handoff notification. Kind 5
 * builds a kind 6 task and posts it to the notifier's main handler, so loading happens on the
 * calling thread and notifying happens on that handler's thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.AudioTrack;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public final class DeferredTask2 implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int kind;

    /**
     * Sets kind 6, which run handles in its default branch. The session goes into third and the
     * first string into second, matching how that branch reads them.
     */
    public DeferredTask2(Context context, ClientAccessScope session, String str, String str2) {
        this.kind = 6;
        ExecutorService executorService = CustomerHandoffNotifier.executor;
        this.first = context;
        this.third = session;
        this.second = str;
        this.fourth = str2;
    }

    public DeferredTask2(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.fourth;
        Object obj2 = this.second;
        Object obj3 = this.third;
        Object obj4 = this.first;
        switch (i) {
            case 0:
                try {
                    AssistantRuntime.finishJobs((Context) obj4, (String) obj2, (List) obj3);
                    return;
                } finally {
                    if (((Task) obj) != null) {
                        ((Task) obj).call();
                    }
                }
            case 1:
                LiveVoiceCallManager liveVoiceCallManager = (LiveVoiceCallManager) obj4;
                ActiveCallState activeCallState = (ActiveCallState) obj2;
                FrameHandler frameHandler = (FrameHandler) obj3;
                FocusDecision focusDecision = (FocusDecision) obj;
                // If the call's business is no longer active, only the handler is notified on the
                // main thread, and no audio is touched.
                if (!liveVoiceCallManager.businessRegistry.isActive(activeCallState.businessId)) {
                    liveVoiceCallManager.mainHandler.post(new Debouncer(10, frameHandler));
                    return;
                }
                try {
                    AudioRecord audioRecord = activeCallState.recorder;
                    if (audioRecord != null) {
                        Integer valueOf = Integer.valueOf(audioRecord.getRecordingState());
                        // The recorder is stopped only when its recording state is 3; any other
                        // state leaves it alone.
                        if (valueOf == null || valueOf.intValue() != 3) {
                            audioRecord = null;
                        }
                        if (audioRecord != null) {
                            audioRecord.stop();
                        }
                    }
                    Object obj5 = activeCallState.lock;
                    // The track, level and buffers are changed while holding the call state's own
                    // lock.
                    synchronized (obj5) {
                        AudioTrack audioTrack = activeCallState.track;
                        if (audioTrack != null) {
                            audioTrack.pause();
                        }
                        activeCallState.level = 0.0d;
                        // Only the filePickerOpen reason discards queued audio: it flushes the
                        // track, clears the chunk queue, zeroes the counters, resets the stream
                        // and marks playback stopped. Any other reason only pauses and keeps the
                        // queued audio.
                        if (Equality.areEqual(focusDecision.reason, "filePickerOpen")) {
                            AudioTrack audioTrack2 = activeCallState.track;
                            if (audioTrack2 != null) {
                                audioTrack2.flush();
                            }
                            AudioBuffer buffer = activeCallState.buffer;
                            ((ArrayDeque) buffer.chunks).clear();
                            buffer.queued = 0;
                            PlaybackCounters counters = activeCallState.counters;
                            counters.written = 0L;
                            counters.base = 0L;
                            counters.offset = 0L;
                            activeCallState.stream.reset();
                            liveVoiceCallManager.setPlaying(activeCallState, false, 0L);
                        }
                    }
                    liveVoiceCallManager.mainHandler.post(new CardRunnable(7, frameHandler, liveVoiceCallManager, activeCallState));
                    return;
                } catch (Exception e) {
                    String message = e.getMessage();
                    String str = message;
                    if (message == null) {
                        str = "Audio could not pause safely.";
                    }
                    liveVoiceCallManager.failCall(activeCallState, str, "audioResumeFailed");
                    liveVoiceCallManager.mainHandler.post(new ResultDelivery(frameHandler, 14, e));
                    return;
                }
            case 2:
                Activity activity = (Activity) obj4;
                Intent intent = (Intent) obj2;
                try {
                    // A finishing or destroyed activity is refused with an exception instead of
                    // being used to start the intent.
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        throw new IllegalStateException("Open Circles AI before installing the update.");
                    }
                    activity.startActivity(intent);
                    return;
                } catch (Exception e2) {
                    ((AtomicReference) obj3).set(e2);
                    return;
                } finally {
                    ((CountDownLatch) obj).countDown();
                }
            case 3:
                VoiceController voiceController = (VoiceController) obj4;
                String str2 = (String) obj2;
                String str3 = (String) obj3;
                String str4 = (String) obj;
                // Events for a request that is no longer the current speaking one are dropped. A
                // done or error event clears the current id, so later events for that request are
                // dropped too.
                if (Equality.areEqual(voiceController.speakingRequestId, str2)) {
                    if (ArrayUtils.asList(new String[]{"done", "error"}).contains(str3)) {
                        voiceController.speakingRequestId = null;
                    }
                    // The optional message is merged into the payload only when it is present.
                    voiceController.eventSink.apply("voiceSpeechEvent", MapUtils.plus(MapUtils.mapOf(new ObjectPair("requestId", str2), new ObjectPair("event", str3)), str4 != null ? Collections.singletonMap("message", str4) : Constants.emptyMap));
                    return;
                }
                return;
            case 4:
                VoiceController voiceController2 = (VoiceController) obj4;
                String str5 = (String) obj2;
                String str6 = (String) obj3;
                // Extra fields from the fourth slot are merged over the request id and event.
                voiceController2.eventSink.apply("voiceCaptureEvent", MapUtils.plus(MapUtils.mapOf(new ObjectPair("requestId", str5), new ObjectPair("event", str6)), (Map) obj));
                return;
            case 5:
                Context context = (Context) obj4;
                String str7 = (String) obj2;
                String str8 = (String) obj3;
                String str9 = (String) obj;
                ExecutorService executorService = CustomerHandoffNotifier.executor;
                try {
                    context.getClass();
                    // Nothing is posted when no session is stored or no summary can be built, and
                    // any throwable is swallowed so this step ends quietly.
                    ClientAccessScope loadClientHandoffSession = CustomerHandoffNotifier.loadClientHandoffSession(context, str7, str8);
                    if (loadClientHandoffSession == null) {
                        return;
                    }
                    if (CustomerHandoffNotifier.buildHandoffSummary(context, loadClientHandoffSession, str8) != null) {
                        CustomerHandoffNotifier.mainHandler.post(new DeferredTask2(context, loadClientHandoffSession, str8, str9));
                        return;
                    }
                    return;
                } catch (Throwable unused) {
                    return;
                }
            default:
                ExecutorService executorService2 = CustomerHandoffNotifier.executor;
                Context context2 = (Context) obj4;
                ClientAccessScope scope2 = (ClientAccessScope) obj3;
                String str10 = (String) obj2;
                String str11 = (String) obj;
                try {
                    context2.getClass();
                    // Failures while notifying are swallowed.
                    CustomerHandoffNotifier.notifyClientHandoff(context2, scope2, str10, str11);
                    return;
                } catch (Throwable unused2) {
                    return;
                }
        }
    }
}
