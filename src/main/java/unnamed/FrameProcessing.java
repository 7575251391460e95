package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Frame steps of the sampled video extraction, under the names TimedVideoFrameExtractor uses.
 */
public final class FrameProcessing {

    private FrameProcessing() {
    }

    /**
     * Scales a frame to the stored-frame limit; the same as ContentExtractor.scale.
     */
    public static Bitmap normalize(Bitmap bitmap) {
        return ContentExtractor.scale(bitmap);
    }

    /**
     * Stores a frame as JPEG within the byte budget; the same as ContentExtractor.storeFrameJpeg.
     */
    public static void deliverFrame(LongHolder budget, Context context, String id, ArrayList result, ArrayList files, Bitmap bitmap, Map coordinate, FrameCheck check) {
        try {
            ContentExtractor.storeFrameJpeg(budget, context, id, result, files, bitmap, coordinate, check);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
