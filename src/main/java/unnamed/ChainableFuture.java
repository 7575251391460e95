package unnamed;

import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

/** A future (it forwards to the one it wraps) onto which further steps chain. */
public final class ChainableFuture extends ForwardingListenableFuture.SimpleForwardingListenableFuture {

    public ChainableFuture(ListenableFuture future) {
        super(future);
    }

    /** A future of step applied, on executor, to this future's value; as FutureUtils.chain. */
    public final ListenableFuture then(AsyncTransform step, Executor executor) {
        return FutureUtils.chain(this, step, executor);
    }
}
