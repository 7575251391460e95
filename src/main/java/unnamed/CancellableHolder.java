package unnamed;

/**
 * Completion listener of a task that tells cancelable when the task is cancelled; cancelable is
 * read and called under lock, and is not told when it is null.
 */
public final class CancellableHolder {
    public final Object lock = new Object();
    public Object cancelable;

    public CancellableHolder(Cancelable cancelable) {
        this.cancelable = cancelable;
    }
}
