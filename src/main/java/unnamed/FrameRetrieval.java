package unnamed;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * API 27 frame access: the frame closest to timeUs (OPTION_CLOSEST), scaled to fit width x height
 * with its aspect ratio kept; null when none can be decoded.
 */
public final class FrameRetrieval {

    private FrameRetrieval() {
    }

    public static Bitmap scaledFrameAt(MediaMetadataRetriever retriever, long timeUs, int width, int height) {
        return retriever.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST, width, height);
    }
}
