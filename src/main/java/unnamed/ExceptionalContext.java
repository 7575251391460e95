/*
 * Pairs a delegate JobOwner with a Throwable. fold, plus, get and minusKey all forward to the
 * delegate, so the contexts returned by plus and minusKey are the delegate's results and do not
 * carry the exception.
 */
package unnamed;

public final class ExceptionalContext implements JobOwner {
    public final JobOwner delegate;
    public final Throwable exception;

    public ExceptionalContext(JobOwner delegate, Throwable exception) {
        this.delegate = delegate;
        this.exception = exception;
    }

    @Override
    public final Object fold(Object initial, BinaryFunction operation) {
        return this.delegate.fold(initial, operation);
    }

    @Override
    public final JobOwner plus(JobOwner context) {
        return this.delegate.plus(context);
    }

    @Override
    public final KeyValue get(Key key) {
        return this.delegate.get(key);
    }

    @Override
    public final JobOwner minusKey(Key key) {
        return this.delegate.minusKey(key);
    }
}
