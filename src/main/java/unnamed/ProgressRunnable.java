package unnamed;

/**
 * Posted for 1.5 s after a voice preview should have ended: ends that preview (requestId) as done
 * in case the track never reported its end marker. Does nothing once the preview is over.
 */
public final class ProgressRunnable implements Runnable {
    public final VoicePreviewPlayer player;
    public final int kind;
    public final String requestId;

    public ProgressRunnable(VoicePreviewPlayer player, int kind, String requestId) {
        this.player = player;
        this.kind = kind;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        player.endPlayback(requestId, "done");
    }
}
