package unnamed;

/**
 * Coroutine context whose plus stays a ContextChain; the same thing as JobOwner.
 */
public interface ContextChain extends uc {
    @Override
    ContextChain plus(JobOwner context);
}
