package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The source-unchanged and time-limit check of one extraction (ContentExtractor.requireBudget), as
 * the frame check of a stored page (kind 0) and as the document check of Office text extraction
 * (kind 1).
 */
public final class SourceVerifier extends Setup_calleridKt.DebouncedSave implements FrameCheck {

    public SourceVerifier(File source, long length, long time, File scope, Context context, String path, String token, long started, int kind) {
        super(source, length, time, scope, context, path, token, started, kind);
    }
}
