/*
 * Extracts one video frame at a requested time and passes it on: transform takes a millisecond
 * time, reads the frame from the MediaMetadataRetriever, normalizes it and sends it with a
 * requestedTimeMs map and a new FrameResultHandler through FrameProcessing.deliverFrame. The
 * fields are set once at construction and forwarded into that call and handler. When no frame
 * comes back, StateErrors raises video_frame_unavailable instead.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public final class TimedVideoFrameExtractor implements FrameHandler {

    public final MediaMetadataRetriever retriever;

    public final int maxSize;

    public final File sourceFile;

    public final long startValue;

    public final long endValue;

    public final File targetFile;

    public final Context context;

    public final String name;

    public final String type;

    public final FrameSink sink;

    public final String tag;

    public final ArrayList results;

    public final ArrayList extras;

    public TimedVideoFrameExtractor(final MediaMetadataRetriever retriever, final int maxSize, final File sourceFile, final long startValue, final long endValue, final File targetFile, final Context context, final String name, final String type, final FrameSink sink, final String tag, final ArrayList results, final ArrayList extras, final long unusedValue) {
        this.retriever = retriever;
        this.maxSize = maxSize;
        this.sourceFile = sourceFile;
        this.startValue = startValue;
        this.endValue = endValue;
        this.targetFile = targetFile;
        this.context = context;
        this.name = name;
        this.type = type;
        this.sink = sink;
        this.tag = tag;
        this.results = results;
        this.extras = extras;
    }

    @Override
    public final Object transform(Object result) {
        final long timeMs = ((Long)result);
        final int sdkInt = Build.VERSION.SDK_INT;
        final MediaMetadataRetriever retriever = this.retriever;
        Bitmap bitmap;
        // Frame times are requested in milliseconds but the retriever expects microseconds
        if (sdkInt >= 27) {
            // The same maxSize is passed as both width and height bound; e.g. 2500 ms becomes
            // 2500000 µs with a 480 by 480 bound.
            final int size = this.maxSize;
            bitmap = FrameRetrieval.scaledFrameAt(retriever, timeMs * 1000L, size, size);
        }
        else {
            // Option 3 is MediaMetadataRetriever.OPTION_CLOSEST, the frame nearest the time even
            // if it is not a sync frame, and this path applies no size bound.
            bitmap = retriever.getFrameAtTime(timeMs * 1000L, 3);
        }
        if (bitmap != null) {
            final Bitmap frame = FrameProcessing.normalize(bitmap);
            // The map holds the original millisecond Long, not the microsecond value.
            result = Collections.singletonMap("requestedTimeMs", result);
            result.getClass();
            FrameProcessing.deliverFrame(this.sink, this.context, this.tag, this.results, this.extras, frame, (Map)result, new FrameResultHandler(this.sourceFile, this.startValue, this.endValue, this.targetFile, this.context, this.name, this.type, 1));
            result = UnitResult.INSTANCE;
        }
        else {
            // result is cleared first so null is what comes back if raise returns without
            // throwing.
            result = null;
            StateErrors.raise("video_frame_unavailable");
        }
        return result;
    }
}
