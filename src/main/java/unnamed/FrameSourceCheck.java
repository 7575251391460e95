package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The check before each video frame: throws when the source changed and answers whether the
 * extraction is still inside its 25 s limit; the same as TimedRefresh.
 */
public final class FrameSourceCheck implements Task {
    public final TimedRefresh check;

    public FrameSourceCheck(File source, long length, long time, File scope, Context context, String path, String token, long started, int kind) {
        this.check = new TimedRefresh(source, length, time, scope, context, path, token, started, kind);
    }

    @Override
    public final Object call() {
        return check.a();
    }
}
