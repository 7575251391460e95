package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The {@link ListenerDispatcher} that also schedules one-shot tasks: the delay runs on
 * scheduledExecutor, the task on executor, and the returned future completes with its outcome.
 */
public final class SchedulerHost extends ListenerDispatcher {
    public SchedulerHost(Executor executor, ScheduledExecutorService scheduledExecutor) {
        super(executor, scheduledExecutor);
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        return new CancellableScheduledFuture(new ScheduledSubmitter(this, command, delay, unit, 0));
    }

    @Override
    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
        return new CancellableScheduledFuture(new ScheduledSubmitter(this, callable, delay, unit, 1));
    }
}
