package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * The combine step of a GatheredFuture, run on executor once the inputs are done. Kind 0 runs an
 * AsyncCall and the future follows the future it returns; kind 1 runs a Callable on the calling
 * thread and its value becomes the result. A failure of the step fails the future.
 */
public final class GatherTask extends InterruptibleJob {
    public final int kind;
    public final GatheredFuture future;
    public final Object task;
    public final Executor executor;

    public GatherTask(GatheredFuture future, Callable task) {
        this.kind = 1;
        this.future = future;
        this.task = task;
        this.executor = DirectExecutor.INSTANCE;
    }

    public GatherTask(GatheredFuture future, AsyncCall task, Executor executor) {
        this.kind = 0;
        this.future = future;
        this.task = task;
        this.executor = executor;
    }

    /** Hands this task to its executor; a rejection fails the future. */
    public final void execute() {
        try {
            this.executor.execute(this);
        } catch (RejectedExecutionException e) {
            this.future.failWith(e);
        }
    }

    @Override
    public final boolean isDone() {
        return this.future.isDone();
    }

    @Override
    public final Object compute() throws Exception {
        if (this.kind == 0) {
            ListenableFuture result = ((AsyncCall) this.task).call();
            Checks.checkNotNull(result, "AsyncCallable.call returned null instead of a Future. Did you mean to return immediateFuture(null)? %s", this.task);
            return result;
        }
        return ((Callable) this.task).call();
    }

    @Override
    public final void onSuccess(Object result) {
        if (this.kind == 0) {
            this.future.completeWith((ListenableFuture) result);
        } else {
            this.future.complete(result);
        }
    }

    @Override
    public final void onFailure(Throwable error) {
        this.future.failWith(error);
    }

    @Override
    public final String describe() {
        return this.task.toString();
    }
}
