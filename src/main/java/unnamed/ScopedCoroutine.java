package unnamed;

/**
 * The coroutine of a scope builder (ScopeCoroutine); the same thing as ForwardingObserver.
 */
public class ScopedCoroutine extends ForwardingObserver {
    public ScopedCoroutine(JobOwner context, ContinuationImpl target) {
        super(context, target);
    }
}
