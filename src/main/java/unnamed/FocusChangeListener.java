package unnamed;

import android.media.AudioManager;

import com.belnolia.belnolia_crm.CrmMediaViewerActivity;

/**
 * Losing audio focus, for good or for a while, pauses the viewer's playback; the user starts it
 * again.
 */
public final class FocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
    public final CrmMediaViewerActivity activity;

    public FocusChangeListener(CrmMediaViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAudioFocusChange(int change) {
        if (change == AudioManager.AUDIOFOCUS_LOSS || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            activity.pausePlayback();
        }
    }
}
