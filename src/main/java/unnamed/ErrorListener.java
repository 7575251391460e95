package unnamed;

import android.media.MediaPlayer;

import com.belnolia.belnolia_crm.CrmMediaViewerActivity;

/**
 * A player error in the viewer shows a message and releases the player; the error counts as
 * handled.
 */
public final class ErrorListener implements MediaPlayer.OnErrorListener {
    public final CrmMediaViewerActivity activity;

    public ErrorListener(CrmMediaViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        activity.showError(new IllegalStateException("This media could not be played. Open the original with another app."));
        activity.releasePlayer();
        return true;
    }
}
