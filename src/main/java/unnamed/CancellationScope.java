package unnamed;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

/**
 * Cooperative cancellation of a blocking call. The call checks throwIfCancelled between its steps
 * and registers hooks with onCancel for the waits it cannot interrupt itself (a token request, an
 * open connection); cancel marks the scope cancelled and runs those hooks. The flag and the hook
 * list change only under the scope's own lock.
 */
public class CancellationScope {
    public volatile boolean cancelled;
    public final ArrayList<CancellationHandle> hooks = new ArrayList<>();

    /** Throws CancellationException once the scope was cancelled. */
    public void throwIfCancelled() {
        if (cancelled) {
            throw new CancellationException("The operation was stopped.");
        }
    }

    /**
     * Registers hook to run when the scope is cancelled. On a scope that is already cancelled the
     * hook is not kept and CancellationException is thrown, so the caller aborts its own request.
     */
    public synchronized CancellationHandle onCancel(CancelCheck hook) {
        throwIfCancelled();
        CancellationHandle handle = new CancellationHandle(this, hook);
        hooks.add(handle);
        return handle;
    }

    public synchronized void remove(CancellationHandle handle) {
        hooks.remove(handle);
    }

    /**
     * Marks the scope cancelled and hands back the hooks registered until now, or null when it was
     * cancelled before. The hooks are not run here, so the caller can run them outside any lock.
     */
    public synchronized ArrayList<CancellationHandle> markCancelled() {
        if (cancelled) {
            return null;
        }
        cancelled = true;
        ArrayList<CancellationHandle> pending = new ArrayList<>(hooks);
        hooks.clear();
        return pending;
    }

    /** Cancels the scope and runs every registered hook; a failing hook does not stop the others. */
    public void cancel() {
        ArrayList<CancellationHandle> pending = markCancelled();
        if (pending == null) {
            return;
        }
        for (CancellationHandle handle : pending) {
            try {
                handle.run();
            } catch (Throwable ignored) {
            }
        }
    }
}
