package unnamed;

import android.media.AudioRecord;

/**
 * One voice capture of VoiceController (see DeferredRunnable kind 17): at most maxSeconds long,
 * in mode "vad" (ends by itself after speech and a pause) or "hold" (runs until stopped).
 * stopRequested ends it and delivers what was captured; a stopReason cancels it. sessionId is
 * requestId under the name the channel handler reads.
 */
public final class RecordingSession extends VoiceCapture {
    public final int maxSeconds;
    public final String sessionId;
    public final String mode;
    /** The account and business the capture started under. */
    public final String scopeKey;
    public volatile String stopReason;
    public volatile AudioRecord audioRecord;

    public RecordingSession(int maxSeconds, String requestId, String mode, String scopeKey) {
        super(requestId);
        this.maxSeconds = maxSeconds;
        this.sessionId = requestId;
        this.mode = mode;
        this.scopeKey = scopeKey;
    }
}
