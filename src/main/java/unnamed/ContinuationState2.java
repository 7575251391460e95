package unnamed;

/**
 * The continuation of a suspend function with a context (ContinuationImpl): its context is the one
 * given, or else its completion's. intercepted caches the continuation that AppHelpers.intercepted
 * made for it, so every resumption goes through the same interceptor.
 */
public abstract class ContinuationState2 extends BaseContinuation {
    public final JobOwner context;
    public Holder intercepted;

    public ContinuationState2(Holder completion) {
        this(completion, completion != null ? completion.getContext() : null);
    }

    public ContinuationState2(Holder completion, JobOwner context) {
        super(completion);
        this.context = context;
    }

    @Override
    public final JobOwner getValue() {
        return this.context;
    }
}
