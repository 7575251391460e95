package unnamed;

/**
 * An object with a suspend function of one argument: invoke(argument, continuation) runs it, or
 * carries it on from the state its continuation (ContinuationState, SuspendBodyContinuation) keeps.
 */
public interface SuspendBody extends SuspendBlock {
}
