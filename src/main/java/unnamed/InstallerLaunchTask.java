package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Posted to the main thread by BetaUpdateManager.installUpdate: opens the installer (or the
 * install-permission screen) for the review, unless the waiting side already gave up (launchState
 * is claimed from 0 to 1 here, to 2 there). The review must still be the slot's and "installing",
 * and the activity alive; a failure goes to error. The latch is counted down either way.
 */
public final class InstallerLaunchTask implements Runnable {
    public final MainActivity activity;
    public final BetaRequest request;
    public final AtomicInteger launchState;
    public final android.content.Intent intent;
    public final AtomicReference<Exception> error;
    public final CountDownLatch latch;

    public InstallerLaunchTask(MainActivity activity, BetaRequest request, AtomicInteger launchState, android.content.Intent intent,
            AtomicReference<Exception> error, CountDownLatch latch) {
        this.activity = activity;
        this.request = request;
        this.launchState = launchState;
        this.intent = intent;
        this.error = error;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            if (!launchState.compareAndSet(0, 1)) {
                return;
            }
            synchronized (BetaUpdateManager.lock) {
                if (BetaUpdateManager.state.ticket != request.ticket || !"installing".equals(BetaUpdateManager.state.status)) {
                    throw new BetaUpdateException("invalid_review");
                }
            }
            if (activity.isFinishing() || activity.isDestroyed()) {
                throw new BetaUpdateException("installer_unavailable");
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            error.set(e);
        } finally {
            latch.countDown();
        }
    }
}
