/*
 * A future that wraps a Callable in a delegate task and runs it at most once, because run and
 * cancel both drop the delegate when they finish. cancel forwards to the delegate only when
 * pendingCancel reports true, and pendingToString shows the delegate while one is still held.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;

public final class CallableFuture extends AbstractFutureBase implements RunnableFuture {
    public volatile TaskDelegate delegate;

    @Override
    public final void cancel() {
        if (pendingCancel()) {
            // The volatile field is read once into a local, so a concurrent clear cannot null it
            // between the check and the call.
            final TaskDelegate delegate = this.delegate;
            if (delegate != null) {
                delegate.cancel();
            }
        }

        // With the reference cleared, any later run does nothing and the callable can be garbage
        // collected.
        this.delegate = null;
    }

    @Override
    public final String pendingToString() {
        final TaskDelegate delegate = this.delegate;

        if (delegate != null) {
            final String value = String.valueOf(delegate);
            // The extra 7 is the 6 characters of "task=[" plus the closing "]".
            final int length = value.length() + 7;
            return new StringBuilder(length).append("task=[").append(value).append("]").toString();
        }

        return super.pendingToString();
    }

    @Override
    public final void run() {
        final TaskDelegate delegate = this.delegate;
        if (delegate != null) {
            delegate.run();
        }

        this.delegate = null;
    }

    public CallableFuture(final Callable value) {
        this.delegate = new CallableFutureTask(this, value);
    }

    public CallableFuture() {
    }
}
