package unnamed;

/**
 * Key of a coroutine context element (CoroutineContext.Key); keys are compared by identity.
 */
public interface Key {
}
