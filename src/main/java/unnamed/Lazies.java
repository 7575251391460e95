package unnamed;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

/** Helpers for futures that several callers share. */
public final class Lazies {

    /**
     * A future that completes as future does, but whose cancellation leaves future running, so one
     * caller cannot cancel what others still wait for.
     */
    public static ListenableFuture of(ListenableFuture future) {
        return Futures.nonCancellationPropagating(future);
    }

    /** The value of a done future; a failed one throws ExecutionException. */
    public static Object awaitOrThrow(ListenableFuture future) throws ExecutionException {
        return Futures.getDone(future);
    }
}
