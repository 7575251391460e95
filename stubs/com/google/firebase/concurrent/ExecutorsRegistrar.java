// Stand-in for Firebase's shared executors: three thread pools made on first use, scheduled through one shared timer thread.
package com.google.firebase.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.LazyValue;
import unnamed.SchedulerHost;

/**
 * The process-wide executors of Firebase components, each a ScheduledExecutorService made on the
 * first get: a runs background work on as many threads as there are processors (at most 4),
 * b runs short work on the same number of threads, c runs blocking work on a pool that grows as
 * needed. Their delays all run on one shared scheduler thread; none of them can be shut down.
 */
public final class ExecutorsRegistrar {
    private static final LazyValue scheduler = new LazyValue(() -> Executors.newSingleThreadScheduledExecutor(threads("Firebase Scheduler")));

    public static final LazyValue a = new LazyValue(() -> scheduled(Executors.newFixedThreadPool(poolSize(), threads("Firebase Background"))));
    public static final LazyValue b = new LazyValue(() -> scheduled(Executors.newFixedThreadPool(poolSize(), threads("Firebase Lite"))));
    public static final LazyValue c = new LazyValue(() -> scheduled(Executors.newCachedThreadPool(threads("Firebase Blocking"))));

    private ExecutorsRegistrar() {
    }

    private static ScheduledExecutorService scheduled(ExecutorService executor) {
        return new SchedulerHost(executor, (ScheduledExecutorService) scheduler.get());
    }

    private static int poolSize() {
        return Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors()));
    }

    /** Daemon threads named "<prefix> Thread #n". */
    private static ThreadFactory threads(String prefix) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, prefix + " Thread #" + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        };
    }
}
