/*
 * Calls ContentExtractor.verifyFileUnchanged with its file range, backup file, scope and key, then
 * returns a Boolean that is true when less than 25 seconds have passed since startTime. Both
 * values of the int run the same steps.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import java.io.File;

public final class TimedRefresh implements NoArgFunction {

    public final int $processScope;
    public final File file;
    public final long offset;
    public final long length;
    public final File backupFile;
    public final Context context;
    public final String scope;
    public final String key;
    public final long startTime;

    public TimedRefresh(
            File file, long offset, long length,
            File backupFile, Context context,
            String scope, String targetKey, long startTime, int processScope
    ) {
        this.$processScope = processScope;
        this.file = file;
        this.offset = offset;
        this.length = length;
        this.backupFile = backupFile;
        this.context = context;
        this.scope = scope;
        this.key = targetKey;
        this.startTime = startTime;
    }

    @Override
    public final Object a() {
        Object condition = null;

        switch (this.$processScope) {
            case 0: {
                // Any exception from the check propagates, and no Boolean is returned.
                ContentExtractor.verifyFileUnchanged(
                        this.file, this.offset, this.length,
                        this.backupFile, this.context, this.scope, this.key
                );
                // startTime must come from SystemClock.elapsedRealtime, which keeps counting
                // through deep sleep. Example: started at 100000, a check at 124999 gives true and
                // one at 125000 gives false.
                condition = (SystemClock.elapsedRealtime() - this.startTime) < 25_000L
                        ? true : false;
                break;
            }

            default: {
                ContentExtractor.verifyFileUnchanged(this.file, this.offset,
                        this.length, this.backupFile, this.context, this.scope, this.key);
                condition = (SystemClock.elapsedRealtime() - this.startTime) < 25_000L
                        ? true : false;
                break;
            }
        }

        return condition;
    }
}
