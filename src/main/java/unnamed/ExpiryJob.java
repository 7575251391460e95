package unnamed;

import android.content.Context;

/**
 * Runs after a shared or preview file's deadline (kind 0 when the file was prepared, kind 1 when
 * a check found it renewed): the file is removed if its deadline has passed, otherwise checked
 * again at the new deadline (SharedFileManager.scheduleRemoval).
 */
public final class ExpiryJob implements Runnable {
    public final int kind;
    public final Context context;
    public final String handle;

    public ExpiryJob(int kind, Context context, String handle) {
        this.kind = kind;
        this.context = context;
        this.handle = handle;
    }

    @Override
    public final void run() {
        SharedFileManager.INSTANCE.scheduleRemoval(context, handle);
    }
}
