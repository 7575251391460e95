/*
 * Captures the eight arguments of ContentExtractor.verifyWithinTimeLimit as a callable object, so
 * a long-running job can run that check again at chosen points through ensureActive or checkpoint.
 * Each call passes the same captured values, and any exception from the check reaches whoever
 * called.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class CallerCardSaveTask extends FunctionReference implements CancelCheck {
    public final int variant;
    public final File $cacheDir;
    public final long $maxAgeMs;
    public final long $maxTotalBytes;
    public final File $filesDir;
    public final Context $context;
    public final String $name;
    public final String $email;
    public final long $timeoutMs;

    public CallerCardSaveTask(File file, long j, long j2, File file2, Context context, String str, String str2, long j3, int i) {
        // Registers as a zero-argument function reference; the owner, name and signature strings
        // describe the referenced function and do not affect what invoke calls.
        super(0, ArrayUtils.class, "current", "read$current(Ljava/io/File;JJLjava/io/File;Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;J)V", 0);
        this.variant = i;
        // Both branches assign identical fields, so the variant is only recorded and does not
        // change the captured state.
        switch (i) {
            case 1:
                this.$cacheDir = file;
                this.$maxAgeMs = j;
                this.$maxTotalBytes = j2;
                this.$filesDir = file2;
                this.$context = context;
                this.$name = str;
                this.$email = str2;
                this.$timeoutMs = j3;
                return;
            default:
                this.$cacheDir = file;
                this.$maxAgeMs = j;
                this.$maxTotalBytes = j2;
                this.$filesDir = file2;
                this.$context = context;
                this.$name = str;
                this.$email = str2;
                this.$timeoutMs = j3;
                return;
        }
    }

    /** Runs the time-limit check; throws once the limit is reached. */
    public final void ensureActive() {
        invoke();
    }

    /** The same as ensureActive. */
    public final void checkpoint() {
        invoke();
    }

    /**
     * Returns Unit.INSTANCE only after the check completes; both variants make the same call with
     * the same captured arguments.
     */
    @Override
    public final Object invoke() {
        int i = this.variant;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            case 0:
                ContentExtractor.verifyWithinTimeLimit(this.$cacheDir, this.$maxAgeMs, this.$maxTotalBytes, this.$filesDir, this.$context, this.$name, this.$email, this.$timeoutMs);
                return unit;
            default:
                ContentExtractor.verifyWithinTimeLimit(this.$cacheDir, this.$maxAgeMs, this.$maxTotalBytes, this.$filesDir, this.$context, this.$name, this.$email, this.$timeoutMs);
                return unit;
        }
    }
}
