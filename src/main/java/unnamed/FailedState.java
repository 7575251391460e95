package unnamed;

/**
 * The final state of a job or the result of a task that failed (CompletedExceptionally): cause is
 * the exception; handled is set once someone (a parent or an exception handler) has taken it.
 */
public class FailedState {
    public final Throwable cause;
    public boolean handled;

    public FailedState(Throwable cause, boolean handled) {
        this.cause = cause;
        this.handled = handled;
    }

    /** Marks the exception as handled; true for the first call only. */
    public final synchronized boolean makeHandled() {
        if (this.handled) {
            return false;
        }
        this.handled = true;
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '[' + this.cause + ']';
    }
}
