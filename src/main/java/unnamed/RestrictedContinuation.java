package unnamed;

/**
 * Continuation for a block that may only suspend through its own receiver (restricted
 * suspension): its context is always the empty one, and it hands the block's outcome on to
 * completion unchanged.
 */
public final class RestrictedContinuation extends BaseContinuation {
    public RestrictedContinuation(Holder completion) {
        super(completion);
    }

    @Override
    public final JobOwner getValue() {
        return EmptyNode.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        return result;
    }
}
