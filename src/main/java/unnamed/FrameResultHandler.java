package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The frame check of a sampled video frame; the same check as ExtractionRequest.
 */
public final class FrameResultHandler extends ExtractionRequest {

    public FrameResultHandler(File source, long length, long time, File scope, Context context, String path, String token, int kind) {
        super(source, length, time, scope, context, path, token, kind);
    }
}
