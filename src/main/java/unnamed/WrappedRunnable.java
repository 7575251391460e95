package unnamed;

/**
 * Runs task. A SequentialExecutor queues a new wrapper (kind 1) for each submission, so a
 * submission that the delegate rejected can be taken back out of the queue exactly.
 */
public final class WrappedRunnable implements Runnable {
    public final Runnable task;
    public final int kind;

    public WrappedRunnable(Runnable task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.task.run();
    }

    @Override
    public final String toString() {
        return this.task.toString();
    }
}
