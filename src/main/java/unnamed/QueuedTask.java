package unnamed;

/**
 * A block run by TaskScheduler's workers (the scheduler's Task): delay is the time it was handed
 * to the scheduler (System.nanoTime), and blocking says whether it may block its thread.
 */
public abstract class QueuedTask implements Runnable {
    public long delay;
    public boolean blocking;

    public QueuedTask(long delay, boolean blocking) {
        this.delay = delay;
        this.blocking = blocking;
    }
}
