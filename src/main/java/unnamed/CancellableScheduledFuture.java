/*
 * Ties this future to a task scheduled on a Scheduler with a CancelCallback that points back at
 * it. Cancelling this future cancels that scheduled task, and delay and ordering queries go to it;
 * compareTo needs a Delayed argument.
 */
package unnamed;

import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class CancellableScheduledFuture extends AbstractFutureBase implements ScheduledFuture {
    public final ScheduledFuture future;

    public CancellableScheduledFuture(Scheduler scheduler) {
        this.future = scheduler.schedule(new CancelCallback(3, this));
    }

    @Override // unnamed.BaseFuture
    public void cancel() {
        Object state = this.state;
        // The scheduled task is interrupted only when the recorded state is a CancelState asking
        // for interruption.
        this.future.cancel(state instanceof CancelState && ((CancelState) state).mayInterrupt);
    }

    @Override // java.lang.Comparable
    public int compareTo(Object obj) {
        Delayed delayed = (Delayed) obj;
        return this.future.compareTo(delayed);
    }

    @Override // java.util.concurrent.Delayed
    public long getDelay(TimeUnit timeUnit) {
        return this.future.getDelay(timeUnit);
    }
}
