package unnamed;

import android.media.AudioManager;

/**
 * Audio focus of a voice preview: losing it in any way ends that preview (requestId) as
 * stopped.
 */
public final class FocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final VoicePreviewPlayer player;
    public final int kind;
    public final String requestId;

    public FocusListener(VoicePreviewPlayer player, int kind, String requestId) {
        this.player = player;
        this.kind = kind;
        this.requestId = requestId;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // The AUDIOFOCUS_LOSS values are all negative.
        if (focusChange < 0) {
            player.endPlayback(requestId, "stopped");
        }
    }
}
