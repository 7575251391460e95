/*
 * Base dispatcher that counts active tasks in blockingTasks, runs queued DispatchedTasks on the
 * calling thread, and calls shutdown once the count drops to zero after being closed.
 */
package unnamed;

public abstract class TaskDispatcher extends Value {
    public static final int UNSET_COUNT;
    public long blockingTasks;
    public boolean closed;
    public Deque queue;

    public abstract long getWorkerLimit();

    public abstract void shutdown();

    static {
        UNSET_COUNT = 0;
    }

    public final void acquireTask(boolean z) {
        // Adds 4294967296 (2^32) for true and 1 for false, keeping the two kinds in separate bits
        // while the false count stays below 2^32. Example: one of each gives 4294967297. Acquiring
        // with false also marks the dispatcher closed.
        this.blockingTasks += z ? 4294967296L : 1L;
        if (z) {
            return;
        }
        this.closed = true;
    }

    public final boolean runNextQueued() {
        Deque deque = this.queue;
        if (deque == null) {
            return false;
        }
        // A missing or empty queue returns false; otherwise the first task runs on this thread.
        DispatchedTask dispatchedTask = (DispatchedTask) (deque.isEmpty() ? null : deque.removeFirst());
        if (dispatchedTask == null) {
            return false;
        }
        dispatchedTask.run();
        return true;
    }

    public final void releaseTask(boolean z) {
        long remaining = this.blockingTasks - (z ? 4294967296L : 1L);
        this.blockingTasks = remaining;
        // Shutdown runs on any release that leaves the count at zero or below once closed is set.
        if (remaining <= 0 && this.closed) {
            shutdown();
        }
    }
}
