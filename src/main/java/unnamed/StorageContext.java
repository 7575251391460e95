package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * The application context with its files directory moved to the no-backup directory, for state
 * that belongs to this installation and must not come back from a device backup: the purchase
 * intents (kind 0) and the feature measurement consent (kind 1). The encrypted store reads and
 * writes relative to getFilesDir, so passing this context moves the file.
 */
public final class StorageContext extends ContextWrapper {
    public final Context caller;
    public final int kind;

    public StorageContext(Context caller, Context app, int kind) {
        super(app);
        this.caller = caller;
        this.kind = kind;
    }

    @Override
    public File getFilesDir() {
        return getNoBackupFilesDir();
    }
}
