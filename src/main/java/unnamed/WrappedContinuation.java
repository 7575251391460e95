package unnamed;

/**
 * Continuation that a plain suspend block runs with: it has the given context and hands the
 * block's outcome on to completion unchanged.
 */
public final class WrappedContinuation extends ContinuationImpl {
    public WrappedContinuation(Holder completion, JobOwner context) {
        super(completion, context);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        return result;
    }
}
