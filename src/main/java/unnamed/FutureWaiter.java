package unnamed;

import com.google.common.util.concurrent.Uninterruptibles;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/** Waits for futures without giving up on interrupts. */
public final class FutureWaiter {

    /**
     * The value of future, waiting until it is done; an interrupt while waiting is kept for the
     * thread. A failed future throws ExecutionException, a cancelled one CancellationException.
     */
    public static Object await(Future future) throws ExecutionException {
        return Uninterruptibles.getUninterruptibly(future);
    }
}
