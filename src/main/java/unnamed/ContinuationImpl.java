package unnamed;

/**
 * The continuation of a suspend function with a context (ContinuationImpl): its context is the one
 * given, or else its completion's. intercepted caches the continuation that AppHelpers.intercepted
 * made for it, so every resumption goes through the same interceptor.
 */
public abstract class ContinuationImpl extends BaseContinuation {
    public final JobOwner context;
    public Holder intercepted;

    public ContinuationImpl(Holder completion) {
        this(completion, completion != null ? completion.getContext() : null);
    }

    public ContinuationImpl(Holder completion, JobOwner context) {
        super(completion);
        this.context = context;
    }

    @Override
    public final JobOwner getValue() {
        return this.context;
    }
}
