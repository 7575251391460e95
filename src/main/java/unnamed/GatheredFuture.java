package unnamed;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A future over the input futures: once all of them are done it runs task, which completes it.
 * With allMustSucceed, the first input that fails fails this future (a cancelled one cancels it)
 * and task never runs. Cancelling this future cancels the inputs too.
 */
public final class GatheredFuture extends AbstractFutureBase {
    public final FrozenList futures;
    public final boolean allMustSucceed;
    public final AtomicInteger remaining;
    public volatile GatherTask task;

    public GatheredFuture(FrozenList futures, boolean allMustSucceed) {
        this.futures = futures;
        this.allMustSucceed = allMustSucceed;
        this.remaining = new AtomicInteger(futures.size());
    }

    /** Listens to every input; with no inputs, task runs at once. */
    public final void start() {
        if (this.futures.isEmpty()) {
            runTask();
            return;
        }
        for (Object element : this.futures) {
            ListenableFuture input = (ListenableFuture) element;
            input.addListener(() -> inputDone(input), DirectExecutor.INSTANCE);
        }
    }

    public final void inputDone(ListenableFuture input) {
        if (this.allMustSucceed && !isDone()) {
            try {
                Futures.getDone(input);
            } catch (ExecutionException e) {
                failWith(e.getCause());
            } catch (CancellationException e) {
                cancel(false);
            }
        }
        if (this.remaining.decrementAndGet() == 0) {
            runTask();
        }
    }

    public final void runTask() {
        GatherTask task = this.task;
        if (task != null && !isDone()) {
            task.execute();
        }
    }

    @Override
    public final void cancel() {
        GatherTask task = this.task;
        if (isCancelled()) {
            boolean interrupt = pendingCancel();
            for (Object element : this.futures) {
                ((Future) element).cancel(interrupt);
            }
            if (interrupt && task != null) {
                task.cancel();
            }
        }
        this.task = null;
    }
}
