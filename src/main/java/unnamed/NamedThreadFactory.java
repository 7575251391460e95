/*
 * Names threads for two pools: kind 0 gives "arch_disk_io_0", "arch_disk_io_1" and so on, and any
 * other kind gives "ModernAsyncTask #n", with n starting at 1 only for kind 1 and at 0 otherwise.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;
    public final AtomicInteger threadCounter;

    public NamedThreadFactory(int i) {
        this.kind = i;
        switch (i) {
            case 1:
                this.threadCounter = new AtomicInteger(1);
                return;
            default:
                this.threadCounter = new AtomicInteger(0);
                return;
        }
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0:
                AtomicInteger atomicInteger = this.threadCounter;
                Thread thread = new Thread(runnable);
                StringBuilder sb = new StringBuilder();
                sb.append("arch_disk_io_");
                // getAndIncrement on the shared AtomicInteger gives each thread a distinct number
                // even when newThread is called concurrently.
                sb.append(atomicInteger.getAndIncrement());
                thread.setName(sb.toString());
                return thread;
            default:
                return new Thread(runnable, "ModernAsyncTask #" + this.threadCounter.getAndIncrement());
        }
    }
}
