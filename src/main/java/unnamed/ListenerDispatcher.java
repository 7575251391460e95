package unnamed;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A scheduled executor made of two shared ones: scheduledExecutor only keeps time, and every task
 * runs on executor once its delay is over. Both are shared, so this one cannot be shut down.
 * Periodic tasks go through DispatchTask (kind 0 at a fixed rate, kind 2 with a fixed delay); the
 * one-shot schedule methods are in {@link SchedulerHost}.
 */
public abstract class ListenerDispatcher extends AbstractExecutorService implements ScheduledExecutorService {
    public final Executor executor;
    public final ScheduledExecutorService scheduledExecutor;

    public ListenerDispatcher(Executor executor, ScheduledExecutorService scheduledExecutor) {
        this.executor = executor;
        this.scheduledExecutor = scheduledExecutor;
    }

    @Override
    public final void execute(Runnable command) {
        this.executor.execute(command);
    }

    @Override
    public final ScheduledFuture scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        return new CancellableScheduledFuture(completer -> this.scheduledExecutor.scheduleAtFixedRate(
                new DispatchTask(this, command, completer, 0), initialDelay, period, unit));
    }

    @Override
    public final ScheduledFuture scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return new CancellableScheduledFuture(completer -> this.scheduledExecutor.scheduleWithFixedDelay(
                new DispatchTask(this, command, completer, 2), initialDelay, delay, unit));
    }

    @Override
    public final void shutdown() {
        throw new UnsupportedOperationException("Shutting down is not allowed.");
    }

    @Override
    public final List<Runnable> shutdownNow() {
        throw new UnsupportedOperationException("Shutting down is not allowed.");
    }

    @Override
    public final boolean isShutdown() {
        return false;
    }

    @Override
    public final boolean isTerminated() {
        return false;
    }

    @Override
    public final boolean awaitTermination(long timeout, TimeUnit unit) {
        throw new UnsupportedOperationException("Shutting down is not allowed.");
    }
}
