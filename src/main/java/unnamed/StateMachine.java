package unnamed;

/**
 * An object with a suspend function without arguments: invoke(continuation) runs it, or carries
 * it on from the state its StatefulContinuation keeps.
 */
public interface StateMachine extends FrameHandler {
}
