package unnamed;

/**
 * A failed completion under another name; the same thing as ExceptionalCompletion.
 */
public final class CompletedFailure extends ExceptionalCompletion {
    public CompletedFailure(Throwable cause, boolean handled) {
        super(cause, handled);
    }
}
