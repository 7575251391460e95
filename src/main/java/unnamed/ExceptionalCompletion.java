package unnamed;

/**
 * A failed completion (CompletedExceptionally) as the machinery makes it; the same thing as
 * FailedState.
 */
public class ExceptionalCompletion extends FailedState {
    public ExceptionalCompletion(Throwable cause, boolean handled) {
        super(cause, handled);
    }
}
