package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The worker pool behind the default and IO dispatchers (CoroutineScheduler). Non-blocking tasks
 * run on at most corePoolSize workers; blocking tasks get workers of their own, up to maxPoolSize
 * threads in all. Idle workers end after idleWorkerKeepAliveNs. Workers are daemon threads named
 * "<schedulerName>-worker-<n>".
 */
public final class TaskScheduler {
    public final int corePoolSize;
    public final int maxPoolSize;
    public final long idleWorkerKeepAliveNs;
    public final String schedulerName;
    public final AtomicInteger createdWorkers = new AtomicInteger();
    public final ThreadPoolExecutor cpuWorkers;
    public final ThreadPoolExecutor blockingWorkers;

    public TaskScheduler(int corePoolSize, int maxPoolSize, long idleWorkerKeepAliveNs, String schedulerName) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.idleWorkerKeepAliveNs = idleWorkerKeepAliveNs;
        this.schedulerName = schedulerName;
        ThreadFactory factory = runnable -> {
            Thread worker = new Thread(runnable, schedulerName + "-worker-" + this.createdWorkers.incrementAndGet());
            worker.setDaemon(true);
            return worker;
        };
        this.cpuWorkers = new ThreadPoolExecutor(corePoolSize, corePoolSize, idleWorkerKeepAliveNs, TimeUnit.NANOSECONDS, new LinkedBlockingQueue<>(), factory);
        this.cpuWorkers.allowCoreThreadTimeOut(true);
        this.blockingWorkers = new ThreadPoolExecutor(0, Math.max(1, maxPoolSize - corePoolSize), idleWorkerKeepAliveNs, TimeUnit.NANOSECONDS, new SynchronousQueue<>(), factory);
    }

    /**
     * Runs block on a worker. A block that is not a QueuedTask is wrapped in a RunnableTask; the
     * task is stamped with the submission time and the blocking flag.
     */
    public void submit(Runnable block, boolean blocking) {
        QueuedTask task = block instanceof QueuedTask ? (QueuedTask) block : new RunnableTask(block, 0L, blocking);
        task.delay = System.nanoTime();
        task.blocking = blocking;
        (blocking ? this.blockingWorkers : this.cpuWorkers).execute(task);
    }

    /** The same as submit. */
    public void enqueue(Runnable block, boolean blocking) {
        submit(block, blocking);
    }

    @Override
    public String toString() {
        return this.schedulerName + "@" + DebugStrings.hexAddress(this) + "[Core pool size = " + this.corePoolSize
                + ", CPU workers = " + this.cpuWorkers.getPoolSize() + ", blocking workers = " + this.blockingWorkers.getPoolSize() + "]";
    }
}
