/*
 * Ends a voice preview when its AudioTrack reaches the notification marker, calling endPlayback
 * with the stored tag and the reason "done"; periodic notifications do nothing.
 */
package unnamed;

import android.media.AudioTrack;

public final class PlaybackDoneListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    public final VoicePreviewPlayer player;
    public final String doneTag;

    public PlaybackDoneListener(VoicePreviewPlayer player, String doneTag) {
        this.player = player;
        this.doneTag = doneTag;
    }

    @Override
    public final void onMarkerReached(AudioTrack audioTrack) {
        this.player.endPlayback(this.doneTag, "done");
    }

    @Override
    public final void onPeriodicNotification(AudioTrack audioTrack) {
    }
}
