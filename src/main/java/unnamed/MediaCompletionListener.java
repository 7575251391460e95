/*
 * Resets the media viewer when playback finishes. It tells the activity to pause, fills the seek
 * bar to its maximum so playback reads as complete, and relabels the play control Play again. Both
 * views must be set on the activity by then; a null one throws instead.
 */
package unnamed;

import android.media.MediaPlayer;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnolia.belnolia_crm.CrmMediaViewerActivity;

public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public final CrmMediaViewerActivity activity;

    public MediaCompletionListener(CrmMediaViewerActivity crmMediaViewerActivity) {
        this.activity = crmMediaViewerActivity;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        CrmMediaViewerActivity crmMediaViewerActivity = this.activity;
        crmMediaViewerActivity.pausePlayback();
        ProgressBar progressBar = crmMediaViewerActivity.seek;
        if (progressBar == null) {
            Equality.throwNotInitialized("seek");
            throw null;
        }
        progressBar.setProgress(progressBar.getMax());
        TextView textView = crmMediaViewerActivity.play;
        if (textView != null) {
            textView.setText("Play again");
        } else {
            Equality.throwNotInitialized("play");
            throw null;
        }
    }
}
