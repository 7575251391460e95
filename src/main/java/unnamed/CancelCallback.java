package unnamed;

/**
 * Completer handed to the scheduler by a CancellableScheduledFuture: the task's result or failure
 * completes that future. kind is kept as given; every kind completes the future the same way.
 */
public final class CancelCallback implements TaskCompleter {
    public final int kind;
    public final CancellableScheduledFuture future;

    public CancelCallback(int kind, CancellableScheduledFuture future) {
        this.kind = kind;
        this.future = future;
    }

    @Override
    public void set(Object value) {
        this.future.complete(value);
    }

    @Override
    public void setException(Throwable error) {
        this.future.failWith(error);
    }
}
