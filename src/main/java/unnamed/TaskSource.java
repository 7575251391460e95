/*
 * Owner of a CompletableTask that lets the first of trySetResult or trySetException complete it;
 * later attempts return false and change nothing.
 */
package unnamed;

public final class TaskSource {
    public final CompletableTask task = new CompletableTask();

    public final boolean trySetException(Exception exception) {
        CompletableTask task = this.task;
        Entries.checkNotNull(exception, "Exception must not be null");
        // The flag and value change under the task's lock, and listeners are flushed after the
        // lock is released; only the winning call flushes.
        synchronized (task.lock) {
            if (task.complete) {
                return false;
            }
            task.complete = true;
            task.exception = exception;
        }
        task.listeners.flush(task);
        return true;
    }

    /**
     * A null result is accepted; only exceptions are null-checked.
     */
    public final boolean trySetResult(Object result) {
        CompletableTask task = this.task;
        synchronized (task.lock) {
            if (task.complete) {
                return false;
            }
            task.complete = true;
            task.result = result;
        }
        task.listeners.flush(task);
        return true;
    }
}
