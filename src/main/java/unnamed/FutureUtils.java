package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/** Future helpers over Guava's Futures. */
public final class FutureUtils {

    /** A future that already holds value. */
    public static ListenableFuture immediate(Object value) {
        return Futures.immediateFuture(value);
    }

    /**
     * The value of a done future. A future that is not done throws IllegalStateException; a failed
     * one throws its failure unchecked (UncheckedExecutionException, or ExecutionError for an
     * Error), a cancelled one CancellationException.
     */
    public static Object getDone(Future future) {
        Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
        return Futures.getUnchecked(future);
    }

    /** The value of a done future, by which two futures' results are compared; as getDone. */
    public static Object identityOf(Future future) {
        return getDone(future);
    }

    /**
     * A future of step applied, on executor, to the value of future once it succeeds; it then
     * follows the future that step returns. A failure of either passes on.
     */
    public static ListenableFuture chain(ListenableFuture future, AsyncTransform step, Executor executor) {
        return Futures.transformAsync(future, step, executor);
    }
}
