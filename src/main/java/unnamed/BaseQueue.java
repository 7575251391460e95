package unnamed;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The measurement worker: post runs tasks one at a time, in order, on a single daemon thread made
 * on first use. Subclasses also keep command lists.
 */
public abstract class BaseQueue {
    public volatile Thread worker;
    public ExecutorService executor;

    public abstract boolean hasQueuedCommands();

    public abstract boolean hasDeferredCommands();

    public abstract ArrayList getQueuedCommands();

    public abstract ArrayList getDeferredCommands();

    public final synchronized void post(Runnable task) {
        if (this.executor == null) {
            this.executor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "Measurement Worker");
                thread.setDaemon(true);
                this.worker = thread;
                return thread;
            });
        }
        this.executor.execute(task);
    }

    public final boolean isWorkerThread() {
        return Thread.currentThread() == this.worker;
    }
}
