package unnamed;

import android.app.Activity;

import java.io.File;

/**
 * The viewer's check before it changes playback: the ticket's file must still resolve for the
 * current account and business, unchanged in size and modification time
 * (MediaOpener.resolveCachedFile); otherwise the change is refused.
 */
public final class PlaybackStore {

    private PlaybackStore() {
    }

    public static File savePosition(Activity activity, MediaTicket ticket) {
        return MediaOpener.resolveCachedFile(activity, (Ticket) ticket);
    }
}
