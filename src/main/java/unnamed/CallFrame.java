package unnamed;

/**
 * A frame of a suspended call chain (CoroutineStackFrame): callerFrame is the frame that waits for
 * this one, or null at the bottom of the chain.
 */
public interface CallFrame {
    CallFrame callerFrame();

    /** The source line of this frame; the frames of this machinery keep none. */
    default StackTraceElement getStackTraceElement() {
        return null;
    }
}
