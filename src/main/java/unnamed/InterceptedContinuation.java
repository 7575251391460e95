package unnamed;

/**
 * The continuation that a dispatcher's interceptContinuation makes; the same thing as
 * ContinuationWrapper.
 */
public final class InterceptedContinuation extends ContinuationWrapper {
    public InterceptedContinuation(Value dispatcher, ContinuationImpl continuation) {
        super(dispatcher, continuation);
    }
}
