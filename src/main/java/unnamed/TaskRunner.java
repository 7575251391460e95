package unnamed;

import android.content.Context;

/**
 * Work on a context, by kind. Kind 3 reads the WhatsApp configuration (the template the outbox
 * checks a send against). Every other kind answers the names of the library files saved media
 * still use, which stale-file cleanup must keep; when they cannot be read it throws, so nothing
 * is deleted.
 */
public final class TaskRunner implements Task, CleanupCallback {
    public final Context context;
    public final int kind;

    public TaskRunner(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 3:
                return CloudAccountManager.readJsonConfig(context, "whatsapp.config");
            default:
                Object kept = ChatPhotoHelper.collectMediaPaths(context);
                if (kept == null) {
                    throw new IllegalStateException("Saved file references could not be checked. Try cleanup again.");
                }
                return kept;
        }
    }
}
