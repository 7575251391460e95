package unnamed;

/**
 * Runs the task at index on its owning pool.
 */
public final class TaskRunnable implements Runnable {
    public final int index;
    public final TaskPool owner;

    public TaskRunnable(TaskPool taskPool, int i) {
        this.owner = taskPool;
        this.index = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.runTask(this.index);
    }
}
