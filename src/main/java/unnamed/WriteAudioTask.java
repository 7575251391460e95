package unnamed;

import java.util.Collections;

/**
 * Sends one chunk of captured microphone PCM of a live call to Dart (realtimeAudioState event
 * "audio" with the bytes as pcm), on the main thread. The chunk counts in the call's
 * overloadCount until Dart acknowledges it, which this task hears as its own callback. A chunk of
 * a call no longer active, read across a focus change (captureSequence moved) or captured while
 * muted is dropped.
 */
public final class WriteAudioTask implements Runnable, FrameHandler {
    public final LiveVoiceCallManager manager;
    public final ActiveCallState state;
    public final long sequence;
    public final byte[] bytes;
    public final int kind;

    public WriteAudioTask(LiveVoiceCallManager manager, ActiveCallState state, long sequence, byte[] bytes, int kind) {
        this.manager = manager;
        this.state = state;
        this.sequence = sequence;
        this.bytes = bytes;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (!manager.businessRegistry.isActive(state.sessionToken) || sequence != state.captureSequence.get() || state.microphoneMuted.value) {
            state.overloadCount.decrementAndGet();
            return;
        }
        manager.acknowledgedEmitter.invoke("realtimeAudioState", MapUtils.merge(
                MapUtils.of(new NamedValue("requestId", state.session.id), new NamedValue("event", "audio")),
                Collections.singletonMap("pcm", bytes)), this);
    }

    /** Dart's acknowledgement (true or false); either way the chunk is no longer in flight. */
    @Override
    public final Object handle(Object acknowledged) {
        state.overloadCount.decrementAndGet();
        return Unit.INSTANCE;
    }
}
