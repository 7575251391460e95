package unnamed;

import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * A Guava AbstractFuture that its tasks complete: complete sets the value, completeWith follows
 * another future, failWith sets the failure; each takes effect only while the future is pending.
 * Once it is done, however it ended, cancel() runs once, before the listeners.
 */
public abstract class BaseFuture extends AbstractFuture {

    public final boolean complete(Object value) {
        return set(value);
    }

    public final boolean completeWith(ListenableFuture future) {
        return setFuture(future);
    }

    public final boolean failWith(Throwable error) {
        return setException(error);
    }

    /** True once this future was cancelled with mayInterruptIfRunning set. */
    public final boolean pendingCancel() {
        return wasInterrupted();
    }

    /** Once done by a cancel, a CancelState telling whether that cancel asked to interrupt. */
    public volatile Object state;

    /** Releases this future's task once it is done, interrupting it when pendingCancel() says so. */
    public abstract void cancel();

    @Override
    protected final void afterDone() {
        if (isCancelled()) {
            state = new CancelState(wasInterrupted());
        }
        cancel();
    }
}
