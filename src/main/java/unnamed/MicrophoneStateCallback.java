/*
 * Handles the boolean result of a microphone watchdog check for one live call and fails the call
 * when no audio arrived.
 */
package unnamed;

public final class MicrophoneStateCallback implements FrameHandler {

    public final ActiveCallState activeCall;

    public final LiveVoiceCallManager manager;

    public final long watchdogGeneration;

    public MicrophoneStateCallback(ActiveCallState activeCall, LiveVoiceCallManager manager, long watchdogGeneration) {
        this.activeCall = activeCall;
        this.manager = manager;
        this.watchdogGeneration = watchdogGeneration;
    }

    @Override
    public final Object handle(Object obj) {
        boolean receivedAudio = ((Boolean) obj).booleanValue();
        // Every result decrements the session generation, whether or not audio arrived.
        this.activeCall.sessionGeneration.decrementAndGet();
        // The call fails with inputUnavailable only if no audio arrived, the call's key is still
        // current, the microphone is not muted, and the watchdog generation captured at
        // construction still matches, so a result from a superseded watchdog does nothing.
        if (!receivedAudio && this.manager.businessRegistry.isCurrent(this.activeCall.key) && !this.activeCall.microphoneMuted.value && this.watchdogGeneration == this.activeCall.microphoneWatchdogGeneration.get()) {
            this.manager.failCall(this.activeCall, "The live voice connection stopped receiving microphone audio.", "inputUnavailable");
        }
        return Unit.INSTANCE;
    }
}
