package unnamed;

/**
 * A voice capture as the activity sees it: its request id, and the flag that asks it to stop
 * and deliver what it captured.
 */
public class VoiceCapture {
    public final String requestId;
    public volatile boolean stopRequested;

    public VoiceCapture(String requestId) {
        this.requestId = requestId;
    }
}
