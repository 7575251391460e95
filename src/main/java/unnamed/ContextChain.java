package unnamed;

/**
 * Coroutine context whose plus stays a ContextChain; the same thing as JobOwner.
 */
public interface ContextChain extends CoroutineContextBase {
    @Override
    ContextChain plus(JobOwner context);
}
