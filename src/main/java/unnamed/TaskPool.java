package unnamed;

/** A fixed set of tasks, each run by its index (a TaskRunnable made with this pool and an index). */
public final class TaskPool {
    public final Runnable[] tasks;

    public TaskPool(Runnable[] tasks) {
        this.tasks = tasks;
    }

    /** Runs the task at index on the calling thread. */
    public final void runTask(int index) {
        this.tasks[index].run();
    }
}
