package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * Sizes of the default dispatcher's TaskScheduler: as many CPU workers as processors (two at
 * least), up to (1 << 21) - 2 threads in all, and idle workers kept for 60 seconds.
 */
public final class SchedulerDefaults {
    public static final int corePoolSize = Math.max(2, Runtime.getRuntime().availableProcessors());
    public static final int maxPoolSize = (1 << 21) - 2;
    public static final long idleWorkerKeepAliveNs = TimeUnit.SECONDS.toNanos(60L);
    public static final String schedulerName = "DefaultDispatcher";

    private SchedulerDefaults() {
    }
}
