package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Frame check of a decoded video frame: the source file must still be the same file with the same
 * length and modification time (ContentExtractor.requireUnchanged). The time limit is left to the
 * frame loop, which keeps a partial result.
 */
public class ExtractionRequest implements FrameCheck {
    public final File source;
    public final long length;
    public final long time;
    public final File scope;
    public final Context context;
    public final String path;
    public final String token;
    public final int kind;

    public ExtractionRequest(File source, long length, long time, File scope, Context context, String path, String token, int kind) {
        this.source = source;
        this.length = length;
        this.time = time;
        this.scope = scope;
        this.context = context;
        this.path = path;
        this.token = token;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        ContentExtractor.verifyFileUnchanged(source, length, time, scope, context, path, token);
        return Unit.INSTANCE;
    }
}
