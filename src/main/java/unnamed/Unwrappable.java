package unnamed;

/**
 * A call frame whose caller is found through unwrap; the same thing as CallFrame.
 */
public interface Unwrappable extends CallFrame {
    Unwrappable unwrap();

    @Override
    default CallFrame callerFrame() {
        return unwrap();
    }
}
