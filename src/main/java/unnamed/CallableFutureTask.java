/*
 * Adapts either a Callable or an AsyncFutureSource into an InterruptibleJob that settles a
 * CallableFuture. The kind field, fixed by whichever constructor is used, picks the branch in
 * compute, onSuccess and describe. Kind 1 calls the Callable and completes the future with the
 * returned value. Kind 0 calls the source and makes the future follow the ListenableFuture it
 * returns. Failures from either kind go to failWith, and isDone reports the future's own state.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Callable;

public final class CallableFutureTask extends InterruptibleJob {

    // 0 runs an AsyncFutureSource, 1 runs a Callable
    public final int kind;

    public final CallableFuture future;

    /**
     * Holds the Callable or the AsyncFutureSource; compute and describe cast it according to kind,
     * so the object stored here must match the kind the constructor sets.
     */
    public final Object task;

    public CallableFutureTask(CallableFuture future, Callable task) {
        super();
        this.kind = 1;
        this.future = future;
        // Dereferences task so that a null Callable fails here with a NullPointerException rather
        // than later inside compute.
        task.getClass();
        this.task = task;
    }

    @Override
    public final void onFailure(Throwable th) {
        int kind = this.kind;
        BaseFuture future = this.future;
        switch (kind) {
            case 0:
                future.failWith(th);
                break;
            default:
                future.failWith(th);
                break;
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        int kind = this.kind;
        BaseFuture future = this.future;
        switch (kind) {
            case 0:
                // In kind 0 the value from compute is the ListenableFuture the source returned, so
                // the future adopts that future's outcome instead of storing it as a plain value.
                future.completeWith((ListenableFuture) obj);
                break;
            default:
                future.complete(obj);
                break;
        }
    }

    @Override
    public final boolean isDone() {
        int kind = this.kind;
        BaseFuture future = this.future;
        switch (kind) {
            case 0:
                return future.isDone();
            default:
                return future.isDone();
        }
    }

    @Override
    public final Object compute() throws Exception {
        int kind = this.kind;
        Object task = this.task;
        switch (kind) {
            case 0:
                AsyncFutureSource source = (AsyncFutureSource) task;
                ListenableFuture result = source.call();
                // A null from the source is passed to Checks.checkNotNull with a message naming
                // the source, so completeWith is not handed a null future.
                Checks.checkNotNull(result, "AsyncCallable.call returned null instead of a Future. Did you mean to return immediateFuture(null)? %s", source);
                return result;
            default:
                return ((Callable) task).call();
        }
    }

    @Override
    public final String describe() {
        switch (this.kind) {
            case 0:
                return ((AsyncFutureSource) this.task).toString();
            default:
                return ((Callable) this.task).toString();
        }
    }

    public CallableFutureTask(CallableFuture future, AsyncFutureSource source) {
        super();
        this.kind = 0;
        this.future = future;
        this.task = source;
    }
}
