package unnamed;

/**
 * An object with a suspend function of one argument: invoke(argument, continuation) runs it, or
 * carries it on from the state its continuation (ContinuationState, SuspendContinuation2) keeps.
 */
public interface SuspendBody extends SuspendBlock {
}
