package unnamed;

/**
 * The continuation that a dispatcher's interceptContinuation makes; the same thing as
 * ContinuationWrapper.
 */
public final class InterceptedContinuation extends ContinuationWrapper {
    public InterceptedContinuation(Value dispatcher, ContinuationState2 continuation) {
        super(dispatcher, continuation);
    }
}
