/*
 * Turns one indexed video frame into extracted content for a document. It reads the frame from the
 * stored MediaMetadataRetriever, scales it and tags it with its frame index. It then hands the
 * frame, with a request describing the source file, to FrameProcessing.deliverFrame. That method
 * is given the same chunks and images lists on every call.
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

public final class VideoFrameExtractor implements FrameHandler {
    public final MediaMetadataRetriever retriever;
    public final File sourceFile;
    public final long sourceSize;
    public final long sourceModified;
    public final File outputDir;
    public final Context context;
    public final String sourceName;
    public final String sourceType;
    public final MessageChannel channel;
    public final String documentId;
    public final ArrayList chunks;
    public final ArrayList images;

    public VideoFrameExtractor(MediaMetadataRetriever retriever, File sourceFile, long sourceSize, long sourceModified, File outputDir, Context context, String sourceName, String sourceType, MessageChannel channel, String documentId, ArrayList chunks, ArrayList images, long duration) {
        this.retriever = retriever;
        this.sourceFile = sourceFile;
        this.sourceSize = sourceSize;
        this.sourceModified = sourceModified;
        this.outputDir = outputDir;
        this.context = context;
        this.sourceName = sourceName;
        this.sourceType = sourceType;
        this.channel = channel;
        this.documentId = documentId;
        this.chunks = chunks;
        this.images = images;
    }

    @Override // unnamed.FrameHandler
    public final Object extractFrame(Object obj) {
        Bitmap frameAtIndex;
        // The argument must be an Integer frame index; anything else throws ClassCastException.
        int intValue = ((Integer) obj).intValue();
        // Frame access by index needs API 28.
        if (Build.VERSION.SDK_INT >= 28) {
            frameAtIndex = this.retriever.getFrameAtIndex(intValue);
        } else {
            frameAtIndex = null;
        }
        // Below API 28, or when the retriever has no frame at that index, nothing is stored and
        // the method throws video_frame_unavailable.
        if (frameAtIndex != null) {
            Bitmap frame = frameAtIndex;
            // The frame is scaled before delivery so the bitmap passed on stays within the limit
            // ContentExtractor applies.
            Bitmap scaleBitmapToLimit = ContentExtractor.scaleBitmapToLimit(frame);
            // singletonMap gives an immutable one-entry map, for example {frameIndex=7} for frame
            // 7.
            Map map = Collections.singletonMap("frameIndex", (Integer) obj);
            map.getClass();
            // The request is rebuilt from the stored source fields for each frame, so every frame
            // carries the same file, size and modification time.
            ExtractionRequest extractionRequest = new ExtractionRequest(this.sourceFile, this.sourceSize, this.sourceModified, this.outputDir, this.context, this.sourceName, this.sourceType, 0);
            FrameProcessing.deliverFrame(this.channel, this.context, this.documentId, this.chunks, this.images, scaleBitmapToLimit, map, extractionRequest);
            return Unit.INSTANCE;
        }
        CheckFailures.error("video_frame_unavailable");
        return (Bitmap) null;
    }
}
