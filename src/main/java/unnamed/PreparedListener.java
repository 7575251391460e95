package unnamed;

import android.media.MediaPlayer;
import android.view.TextureView;

import com.belnolia.belnolia_crm.CrmMediaViewerActivity;

/**
 * The viewer's player is ready: play and seek are enabled with the seek bar spanning the
 * duration, a video is fitted to its view, and playback starts if the viewer is in front and has
 * not started once already. A player the viewer has since replaced is ignored.
 */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final CrmMediaViewerActivity activity;
    public final MediaPlayer player;

    public PreparedListener(CrmMediaViewerActivity activity, MediaPlayer player) {
        this.activity = activity;
        this.player = player;
    }

    @Override
    public final void onPrepared(MediaPlayer prepared) {
        CrmMediaViewerActivity activity = this.activity;
        if (activity.player != player || activity.isFinishing()) {
            return;
        }
        activity.prepared = true;
        activity.seek.setMax(Math.max(0, player.getDuration()));
        activity.seek.setEnabled(true);
        activity.play.setEnabled(true);
        activity.status.setText(CrmMediaViewerActivity.formatTime(activity, 0) + " / "
                + CrmMediaViewerActivity.formatTime(activity, player.getDuration()));
        if (activity.body.getChildCount() > 0 && activity.body.getChildAt(0) instanceof TextureView) {
            activity.fitVideoToView((TextureView) activity.body.getChildAt(0));
        }
        if (activity.resumed && activity.autoPlay) {
            activity.startPlayback();
        }
    }
}
