package unnamed;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * API 27 video thumbnail: the sync frame nearest the start, decoded straight to fit 512 x 512
 * (aspect ratio kept); null when none can be decoded.
 */
public final class Api27VideoFrames {

    private Api27VideoFrames() {
    }

    public static Bitmap firstFrame(MediaMetadataRetriever retriever) {
        return retriever.getScaledFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 512, 512);
    }
}
