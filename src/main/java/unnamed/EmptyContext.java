package unnamed;

/**
 * The empty coroutine context (EmptyCoroutineContext); INSTANCE is EmptyNode.INSTANCE, so both
 * names compare equal by identity.
 */
public interface EmptyContext extends ContextSet {
    EmptyContext INSTANCE = EmptyNode.INSTANCE;
}
