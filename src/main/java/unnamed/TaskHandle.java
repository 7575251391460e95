package unnamed;

/**
 * A Play services task: completes once, with a result or an exception; listeners added before
 * completion run when it completes, later ones run at once.
 */
public abstract class TaskHandle {
    public abstract boolean isComplete();

    /** The exception the task failed with; null while running or after success. */
    public abstract Exception getException();

    /**
     * The result; throws IllegalStateException while the task runs and wraps the failure in a
     * RuntimeException when it failed.
     */
    public abstract Object getResult();

    public abstract void addListener(Runnable listener);
}
