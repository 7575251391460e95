package unnamed;

/**
 * A coroutine scope (ContextScope): the context that the coroutines started in it share, so that
 * cancelling its job cancels them all.
 */
public final class ScopeImpl {
    public final ContextSet coroutineContext;

    public ScopeImpl(ContextSet coroutineContext) {
        this.coroutineContext = coroutineContext;
    }

    public final ContextSet getCoroutineContext() {
        return this.coroutineContext;
    }

    @Override
    public final String toString() {
        return "CoroutineScope(coroutineContext=" + this.coroutineContext + ')';
    }
}
