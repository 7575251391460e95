package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serializes access to one file: every PathLock of the same path shares one reentrant lock, so
 * blocks locked on it run one at a time across stores and threads.
 */
public final class PathLock {
    public static final ConcurrentHashMap LOCKS = new ConcurrentHashMap();
    public final String path;
    public final ReentrantLock fileLock;

    public PathLock(String path) {
        this.path = path;
        this.fileLock = (ReentrantLock) LOCKS.computeIfAbsent(path, key -> new ReentrantLock());
    }

    /**
     * Runs block under the path's lock on the calling thread and returns its result; it never
     * suspends, so continuation is not needed to resume.
     */
    public final Object lock(Callable block, Object continuation) {
        this.fileLock.lock();
        try {
            return block.call();
        } catch (Exception exception) {
            throw rethrow(exception);
        } finally {
            this.fileLock.unlock();
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
