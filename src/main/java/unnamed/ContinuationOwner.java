package unnamed;

/**
 * An object with a suspend function of one argument named resume: resume(argument, continuation)
 * runs it, or carries it on from the state its continuation (OwnerContinuation) keeps.
 */
public interface ContinuationOwner {
    Object resume(Object argument, Holder continuation);
}
