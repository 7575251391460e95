/*
 * Runs one of four call-audio jobs chosen by kind: a focus-timeout check, full teardown of the
 * call's audio, a microphone capture loop, or a speaker playback loop. Every job works on one
 * shared ActiveCallState and uses LiveVoiceCallManager's handler, audio manager and session
 * registry. Both loops keep running only while the registry reports the state's session token
 * active, and they sleep while focus is paused. Captured chunks reach the main thread as
 * WriteAudioTask posts, and playback drains the state's queue into the AudioTrack under stateLock.
 */
package unnamed;

import android.media.AudioFocusRequest;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;
import android.os.SystemClock;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AudioWorker implements Runnable {
    // 0: focus timeout check, 1: release audio, 2: capture loop, other: playback loop
    public final int kind;
    public final ActiveCallState audioState;
    public final LiveVoiceCallManager session;

    /**
     * The two-argument form always makes a focus-timeout check (kind 0).
     */
    public AudioWorker(ActiveCallState activeCallState, LiveVoiceCallManager liveVoiceCallManager) {
        this.kind = 0;
        this.audioState = activeCallState;
        this.session = liveVoiceCallManager;
    }

    public AudioWorker(LiveVoiceCallManager liveVoiceCallManager, ActiveCallState activeCallState, int i) {
        this.kind = i;
        this.session = liveVoiceCallManager;
        this.audioState = activeCallState;
    }

    /**
     * The order matters. It cancels the pending playback task, stops the recorder, interrupts both
     * audio threads and waits for them, and only then releases the sink, recorder and track.
     * Routing, mode and focus are restored afterwards, and the state is detached from the manager.
     * Each step swallows its own exceptions so that one failure does not skip the rest.
     */
    private final void releaseAudio() {
        LiveVoiceCallManager liveVoiceCallManager = this.session;
        ActiveCallState state = this.audioState;
        AudioWorker task = state.playbackTask;
        if (task != null) {
            liveVoiceCallManager.mainHandler.removeCallbacks(task);
        }
        state.playbackTask = null;
        try {
            AudioRecord recorder = state.recorder;
            if (recorder != null) {
                // Stopping first lets a blocking read in the capture thread return before that
                // thread is interrupted and joined.
                recorder.stop();
            }
        } catch (Exception ignored) {
        }
        Thread thread = state.captureThread;
        if (thread != null) {
            thread.interrupt();
        }
        thread = state.playbackThread;
        if (thread != null) {
            thread.interrupt();
        }
        try {
            thread = state.captureThread;
            if (thread != null) {
                // Each join is bounded at 1500 ms; if a thread is still running after that,
                // teardown goes on anyway. An interrupt of this thread ends the waiting for both
                // threads.
                thread.join(1500L);
            }
            thread = state.playbackThread;
            if (thread != null) {
                thread.join(1500L);
            }
        } catch (InterruptedException ignored) {
        }

        // Audio recording callbacks exist only from API 29, and this one is unregistered while the
        // recorder still exists, before release below.
        if (Build.VERSION.SDK_INT >= 29) {
            RecordingCallback callback = state.recordingCallback;
            if (callback != null) {
                try {
                    AudioRecord recorder = state.recorder;
                    if (recorder != null) {
                        recorder.unregisterAudioRecordingCallback(callback);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        AudioSink sink = state.sink;
        if (sink != null) {
            sink.close();
        }
        state.sink = null;

        try {
            AudioRecord recorder = state.recorder;
            if (recorder != null) {
                recorder.release();
            }
        } catch (Exception ignored) {
        }
        state.recorder = null;
        // stateLock is the lock the playback loop holds while writing, so the track cannot be
        // released in the middle of a write.
        synchronized (state.stateLock) {
            PlaybackQueue queue = state.queue;
            ArrayDeque items = (ArrayDeque) queue.items;
            items.clear();
            queue.queued = 0;
            state.levelMeter.reset();
            try {
                AudioTrack track = state.track;
                if (track != null) {
                    track.pause();
                }
                track = state.track;
                if (track != null) {
                    track.flush();
                }
                track = state.track;
                if (track != null) {
                    track.release();
                }
            } catch (Exception ignored) {
            }
            state.track = null;
            PlaybackCounters counters = state.counters;
            counters.written = counters.base = counters.offset = 0L;
        }
        // Routing is undone only if this call changed it. API 31 and above clears the
        // communication device. Older versions restore the previous speakerphone setting unless
        // communicationMode is set.
        if (state.speakerRouted) {
            try {
                if (Build.VERSION.SDK_INT >= 31) {
                    liveVoiceCallManager.audioManager.clearCommunicationDevice();
                } else if (!state.communicationMode) {
                    liveVoiceCallManager.audioManager.setSpeakerphoneOn(state.previousSpeakerphone);
                }
            } catch (Exception ignored) {
            }
        }
        if (state.modeChanged) {
            try {
                liveVoiceCallManager.audioManager.setMode(state.previousMode);
            } catch (Exception ignored) {
            }
        }
        AudioFocusRequest req = state.focusRequest;
        if (req != null) {
            try {
                liveVoiceCallManager.audioManager.abandonAudioFocusRequest(req);
            } catch (Exception ignored) {
            }
        }

        List pending;
        // activeCall and the registry token are cleared only if they still point at this call, so
        // a newer call that replaced them is left alone. Pending tasks are copied and cleared
        // under the same lock.
        synchronized (liveVoiceCallManager.lock) {
            if (liveVoiceCallManager.activeCall == state) {
                liveVoiceCallManager.activeCall = null;
            }
            BusinessRegistry registry = liveVoiceCallManager.businessRegistry;
            SessionToken token = state.sessionToken;
            synchronized (registry) {
                if (registry.activeToken == token) {
                    registry.activeToken = null;
                }
            }
            pending = CollectionHelpers.toList(state.pendingTasks);
            state.pendingTasks.clear();
        }
        // The copied tasks and the state go to the main thread after the manager lock is released.
        liveVoiceCallManager.mainHandler.post(new CardRunnable(8, state, liveVoiceCallManager, pending));
    }

    @Override
    public final void run() {
        int kind = this.kind;
        long lastCheck = 0L;
        ActiveCallState audioState = this.audioState;
        LiveVoiceCallManager liveVoiceCallManager = this.session;
        switch (kind) {
            case 0:
                checkFocusTimeout(audioState, liveVoiceCallManager);
                return;
            case 1:
                releaseAudio();
                return;
            case 2: {
                // The read buffer is reused on every pass, so each chunk is copied out before it
                // is posted.
                byte[] bArr = new byte[960];
                try {
                    while (liveVoiceCallManager.businessRegistry.isActive(audioState.sessionToken)) {
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        // An active phone call ends this call with the reason "incomingCall".
                        if (liveVoiceCallManager.isPhoneCallActive()) {
                            LiveVoiceCallManager.finishCall(liveVoiceCallManager, audioState.sessionToken.id, "incomingCall", null, 4);
                            return;
                        }
                        // Re-check the call state at most once per second
                        if (elapsedRealtime - lastCheck >= 1000L) {
                            if (!liveVoiceCallManager.canContinueCall(audioState)) {
                                return;
                            }
                            lastCheck = elapsedRealtime;
                        }
                        if (audioState.focus.paused) {
                            Thread.sleep(20L);
                            continue;
                        }
                        // The sequence is read before the blocking read and compared afterwards.
                        // Audio captured across a sequence change is dropped instead of being sent
                        // under the newer sequence.
                        long sequence = audioState.captureSequence.get();
                        AudioRecord recorder = audioState.recorder;
                        int read = recorder.read(bArr, 0, 960, 0);
                        // The session can end during the blocking read, and the loop then exits
                        // without sending what was read.
                        if (!liveVoiceCallManager.businessRegistry.isActive(audioState.sessionToken)) {
                            return;
                        }
                        if (!audioState.focus.paused && sequence == audioState.captureSequence.get()) {
                            // A negative count is an error code, and an odd count would split a
                            // 16-bit sample.
                            if (read < 0 || read % 2 != 0) {
                                throw new IllegalStateException("The live microphone was interrupted.");
                            }
                            if (read != 0 && !audioState.captureDisabled) {
                                byte[] bArr2 = Arrays.copyOf(bArr, read);
                                // overloadCount rises by one for each posted chunk; once it
                                // exceeds 100, capture fails with this message.
                                if (audioState.overloadCount.incrementAndGet() > 100) {
                                    throw new IllegalStateException("Live audio input is overloaded. End the call and reconnect.");
                                }
                                liveVoiceCallManager.mainHandler.post(new WriteAudioTask(liveVoiceCallManager, audioState, sequence, bArr2, 2));
                            }
                        }
                    }
                } catch (InterruptedException interruptedException) {
                } catch (Exception exception) {
                    // A failure is reported only if the call can still continue, so errors caused
                    // by teardown stay silent.
                    if (liveVoiceCallManager.canContinueCall(audioState)) {
                        String message = exception.getMessage();
                        liveVoiceCallManager.failCall(audioState, message == null ? "Live microphone capture stopped." : message, "captureFailed");
                    }
                }
                return;
            }
            default: {
                try {
                    while (liveVoiceCallManager.businessRegistry.isActive(audioState.sessionToken)) {
                        if (audioState.focus.paused) {
                            Thread.sleep(20L);
                            continue;
                        }
                        // Writing under stateLock keeps releaseAudio from freeing the track
                        // mid-write. The paused flag is checked again inside the lock because it
                        // may have changed while waiting for it.
                        synchronized (audioState.stateLock) {
                            if (!audioState.focus.paused) {
                                AudioTrack audio = audioState.track;
                                // A null track means the audio was already released, so the loop
                                // ends.
                                if (audio == null) {
                                    return;
                                }
                                AudioChunk chunk = (AudioChunk) ((ArrayDeque) audioState.queue.items).peekFirst();
                                if (chunk != null) {
                                    byte[] bytes = chunk.bytes;
                                    int offset = chunk.offset;
                                    // Writes at most 3840 bytes from the unread part of the head
                                    // chunk. Mode 1 is AudioTrack.WRITE_NON_BLOCKING, so fewer
                                    // bytes may be written and the rest waits for the next pass.
                                    // Example: a 10000-byte chunk at offset 8000 tries min(2000,
                                    // 3840) = 2000 bytes.
                                    int written = audio.write(bytes, offset, Math.min(bytes.length - offset, 3840), 1);
                                    if (written < 0 || written % 2 != 0) {
                                        throw new IllegalStateException("The live speaker was interrupted.");
                                    }
                                    audioState.levelMeter.appendSamples(chunk.bytes, chunk.offset, written);
                                    audioState.queue.consume(written);
                                    PlaybackCounters counters = audioState.counters;
                                    if (written < 0 || written % 2 != 0) {
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }
                                    // 16-bit samples: two bytes per frame
                                    counters.written += (long) (written / 2);
                                }
                                long remaining = audioState.queue.queued + audioState.counters.adjustedPosition(audio.getPlaybackHeadPosition());
                                // A positive remaining value reports the call as still playing.
                                liveVoiceCallManager.setPlaying(audioState, remaining > 0L, remaining);
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                double level = audioState.levelMeter.readLevel(audioState.counters.base, elapsedRealtime, remaining > 0L);
                                // Level events are throttled to at most one per 40 ms, and only
                                // when the level moved by more than 0.003. Example: a last level
                                // of 0.500 and a new level of 0.502 fifty milliseconds later are
                                // not sent.
                                if (elapsedRealtime - audioState.lastLevelReportMs >= 40L && Math.abs(level - audioState.lastLevel) > 0.003) {
                                    audioState.lastLevelReportMs = elapsedRealtime;
                                    audioState.lastLevel = level;
                                    Map map = Collections.singletonMap("level", level);
                                    liveVoiceCallManager.sendEvent(audioState, "playbackLevel", map);
                                }
                            }
                        }
                        // The 10 ms pause happens outside stateLock, giving releaseAudio a chance
                        // to take the lock.
                        Thread.sleep(10L);
                    }
                } catch (InterruptedException interruptedException) {
                } catch (Exception exception) {
                    // Playback reports a failure only while its session is still active.
                    if (liveVoiceCallManager.businessRegistry.isActive(audioState.sessionToken)) {
                        String message = exception.getMessage();
                        liveVoiceCallManager.failCall(audioState, message == null ? "Live speaker playback stopped." : message, "playbackFailed");
                    }
                }
                return;
            }
        }
    }

    /**
     * Under the focus monitor, a paused and not-stopped focus past its deadline finishes with
     * "filePickerTimeout" when a picker path is set, or "audioFocusTimeout" otherwise. Every other
     * case yields a NONE decision. finishCall runs outside the monitor and only for a STOP action.
     */
    private final void checkFocusTimeout(ActiveCallState state, LiveVoiceCallManager manager) {
        FocusDecision decision;
        AudioFocusState focus = state.focus;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        synchronized (focus) {
            if (!focus.stopped && focus.paused) {
                if (elapsedRealtime >= focus.deadline) {
                    if (focus.pickerPath != null) {
                        decision = focus.finish("filePickerTimeout");
                    } else {
                        decision = focus.finish("audioFocusTimeout");
                    }
                } else {
                    decision = new FocusDecision(FocusAction.NONE, focus.sequenceNumber, null, 12);
                }
            } else {
                decision = new FocusDecision(FocusAction.NONE, focus.sequenceNumber, null, 12);
            }
        }
        if (decision.action == FocusAction.STOP) {
            LiveVoiceCallManager.finishCall(manager, state.sessionToken.id, decision.reason, null, 4);
        }
    }
}
