/*
 * A single process-wide dispatcher that passes every runnable to one TaskScheduler. The scheduler
 * is built once in the static initializer from the SchedulerDefaults pool sizes, keep-alive time
 * and name. Dispatch ignores the job context.
 */
package unnamed;

public final class DefaultDispatcher extends ClosableBase {
    public static final DefaultDispatcher INSTANCE;
    public TaskScheduler dispatcher;

    static {
        DefaultDispatcher defaultDispatcher = new DefaultDispatcher();
        int i = SchedulerDefaults.corePoolSize;
        int i2 = SchedulerDefaults.maxPoolSize;
        long j = SchedulerDefaults.idleWorkerKeepAliveNs;
        String str = SchedulerDefaults.schedulerName;
        defaultDispatcher.dispatcher = new TaskScheduler(i, i2, j, str);
        INSTANCE = defaultDispatcher;
    }

    @Override
    public final void close() {
        // Closing is refused because every user of INSTANCE shares the one scheduler.
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public final void dispatch(JobOwner jobOwner, Runnable runnable) {
        this.dispatcher.submit(runnable, false);
    }

    @Override
    public final String toString() {
        return "Dispatchers.Default";
    }
}
