package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Posted to the main thread by a background task that waits on latch: starts intent from context
 * (kind 2, the update installer or its settings screen) and puts a failure into error. The latch
 * is counted down either way.
 */
public final class ActivityLauncher implements Runnable {
    public final Context context;
    public final Intent intent;
    public final AtomicReference error;
    public final CountDownLatch latch;
    public final int kind;

    public ActivityLauncher(Context context, Intent intent, AtomicReference error, CountDownLatch latch, int kind) {
        this.context = context;
        this.intent = intent;
        this.error = error;
        this.latch = latch;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            error.set(e);
        } finally {
            latch.countDown();
        }
    }
}
