/*
 * Task that applies a chosen playback speed to a media viewer activity: it validates the speed,
 * stores it on the activity and, once the player is prepared, changes a playing player's rate and
 * updates the status text. Any failure reaches the user through the activity's showError.
 */
package unnamed;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.widget.TextView;

import com.belnolia.belnolia_crm.CrmMediaViewerActivity;

public final class SetPlaybackSpeedTask implements Task {
    public final CrmMediaViewerActivity activity;
    public final float speed;

    public SetPlaybackSpeedTask(CrmMediaViewerActivity activity, float speed) {
        this.activity = activity;
        this.speed = speed;
    }

    @Override
    public final Object call() {
        CrmMediaViewerActivity activity = this.activity;
        float speed = this.speed;
        try {
            // Only 1, 1.5 and 2 pass the boxed Float comparison; 1.25 throws here and, like every
            // Exception below, ends in the generic showError message rather than this one.
            if (!ArrayUtils.listOf(new Float[]{1.0F, 1.5F, 2.0F}).contains(speed)) {
                throw new IllegalArgumentException("Choose 1, 1.5 or 2 times playback speed.");
            }
            // Before preparation only the speed is stored and no text changes.
            if (!activity.prepared) {
                activity.speed = speed;
            } else {
                MediaPlayer player = activity.player;
                // A paused or absent player keeps its current rate; only the stored speed and the
                // text change.
                if (player != null && player.isPlaying()) {
                    MediaTicket ticket = activity.ticket;
                    if (ticket == null) {
                        Equality.throwUninitialized("ticket");
                        throw null;
                    }
                    PlaybackStore.savePosition(activity, ticket);
                    MediaPlayer currentPlayer = activity.player;
                    if (currentPlayer != null) {
                        // Pitch stays at 1, so only the tempo shifts.
                        currentPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(1.0F));
                    }
                }
                activity.speed = speed;
                TextView status = activity.status;
                if (status == null) {
                    Equality.throwUninitialized("status");
                    throw null;
                }
                // Float concatenation prints 1.0, 1.5 or 2.0, so speed 1 shows "Playback speed
                // 1.0×".
                status.setText("Playback speed " + speed + "\u00d7");
            }
        } catch (Exception e) {
            activity.showError(new IllegalStateException("This phone cannot use that playback speed for this file."));
        }
        return VoidResult.INSTANCE;
    }
}
