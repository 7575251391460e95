package unnamed;

/**
 * One cancel hook registered on a CancellationScope. dispose (or close) removes it once the guarded
 * call is over; run starts the hook, which is how a stop aborts the call in flight.
 */
public final class CancellationHandle implements Cancellable, Task {
    public final CancellationScope scope;
    public final CancelCheck hook;

    public CancellationHandle(CancellationScope scope, CancelCheck hook) {
        this.scope = scope;
        this.hook = hook;
    }

    /** Removes the hook from its scope, so a later cancel no longer runs it. */
    public void dispose() {
        scope.remove(this);
    }

    @Override
    public void close() {
        dispose();
    }

    @Override
    public Object run() {
        return hook.run();
    }
}
