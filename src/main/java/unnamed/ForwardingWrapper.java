/*
 * Pairs a Holder with a JobOwner: reads return the fixed JobOwner, writes go to the delegate, and
 * unwrap exposes the delegate only if it is itself Unwrappable.
 */
package unnamed;

public final class ForwardingWrapper implements Holder, Unwrappable {
    public final Holder delegate;
    public final JobOwner executor;

    public ForwardingWrapper(Holder holder, JobOwner jobOwner) {
        this.delegate = holder;
        this.executor = jobOwner;
    }

    @Override
    public final Unwrappable unwrap() {
        Holder holder = this.delegate;
        if (holder instanceof Unwrappable) {
            return (Unwrappable) holder;
        }
        // Callers must handle null when the delegate cannot be unwrapped.
        return null;
    }

    @Override
    public final JobOwner getValue() {
        // Always the constructor's JobOwner, not the value written through setValue.
        return this.executor;
    }

    // Forwards to the wrapped delegate
    @Override
    public final void setValue(Object value) {
        this.delegate.setValue(value);
    }
}
