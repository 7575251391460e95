/*
 * Seeks the media viewer's player when the user drags the seek bar. Progress changes that do not
 * come from the user, and the start and stop of touch tracking, do nothing.
 */
package unnamed;

import android.media.MediaPlayer;
import android.widget.SeekBar;

import com.belnolia.belnolia_crm.CrmMediaViewerActivity;

public final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final CrmMediaViewerActivity activity;

    public PlaybackSeekListener(CrmMediaViewerActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            CrmMediaViewerActivity crmMediaViewerActivity = this.activity;
            // A seek is attempted only after the activity has marked its playback as prepared.
            if (crmMediaViewerActivity.prepared) {
                try {
                    ObjectPair pair = MediaOpener.pendingMedia;
                    Ticket ticket = crmMediaViewerActivity.ticket;
                    // A missing ticket makes Equality.throwUninitialized throw, and the catch
                    // below swallows it, so that seek is skipped.
                    if (ticket == null) {
                        Equality.throwUninitialized("ticket");
                        throw null;
                    }
                    // The cached file is resolved for the ticket before seeking; its result is not
                    // used here, and an exception it throws also cancels the seek.
                    MediaOpener.resolveCachedFile(crmMediaViewerActivity, ticket);
                    MediaPlayer mediaPlayer = crmMediaViewerActivity.player;
                    if (mediaPlayer != null) {
                        // Mode 3 is MediaPlayer.SEEK_CLOSEST, and the progress value is passed as
                        // the position in milliseconds.
                        mediaPlayer.seekTo(progress, 3);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
