package unnamed;

/**
 * A suspend block with a receiver: invoke(receiver, continuation) runs it, returning its result
 * or COROUTINE_SUSPENDED; a Function2 whose second argument is the continuation.
 */
public interface SuspendBlock extends Function2 {
}
