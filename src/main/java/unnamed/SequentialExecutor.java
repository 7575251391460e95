/*
 * Executor that funnels submitted runnables through a single shared worker on a delegate executor,
 * so that they are handled one at a time. execute queues each runnable under the queue's lock and,
 * unless the state shows a worker running, wraps it, marks the state as queued and submits the
 * worker. When submission fails, the wrapped task is withdrawn where possible before the error is
 * rethrown or a rejection is swallowed.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Logger;

public final class SequentialExecutor implements Executor {

    public static final Logger log = Logger.getLogger(SequentialExecutor.class.getName());

    public final Executor executor;

    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();

    // 1 idle, 2 queued, 3 and 4 worker already running
    public int state = 1;

    public long runCount = 0;

    public final DispatchRunnable worker = new DispatchRunnable(this, 4);

    public SequentialExecutor(Executor executor) {
        executor.getClass();
        this.executor = executor;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        runnable.getClass();
        long runCountBefore;
        WrappedRunnable task;
        synchronized (this.queue) {
            int current = this.state;
            // When the state shows a worker already running, the runnable is only queued,
            // unwrapped, and nothing new is submitted.
            if (current == 4 || current == 3) {
                this.queue.add(runnable);
                return;
            }
            // The runCount snapshot lets the check after submission see whether runCount changed
            // while the worker was being handed to the delegate.
            runCountBefore = this.runCount;
            task = new WrappedRunnable(runnable, 1);
            this.queue.add(task);
            this.state = 2;
        }
        try {
            this.executor.execute(this.worker);
        } catch (Error | RuntimeException e) {
            synchronized (this.queue) {
                int current = this.state;
                boolean removed = true;
                // After a failed submission the wrapped task is withdrawn only if the state is
                // still idle or queued and the task is still in the queue.
                if ((current != 1 && current != 2) || !this.queue.removeLastOccurrence(task)) {
                    removed = false;
                }
                // A RejectedExecutionException is rethrown only if the task was withdrawn; any
                // other Error or RuntimeException is rethrown regardless.
                if (!(e instanceof RejectedExecutionException) || removed) {
                    throw e;
                }
                return;
            }
        }
        if (this.state != 2) {
            return;
        }
        synchronized (this.queue) {
            // If runCount has not moved and the state is still queued, it advances to 3, a running
            // value, so later execute calls only enqueue.
            if (this.runCount == runCountBefore && this.state == 2) {
                this.state = 3;
            }
        }
    }

    @Override
    public final String toString() {
        int identityHashCode = System.identityHashCode(this);
        String executorText = String.valueOf(this.executor);
        int length = executorText.length();
        StringBuilder sb = new StringBuilder(length + 32);
        sb.append("SequentialExecutor@");
        sb.append(identityHashCode);
        sb.append("{");
        sb.append(executorText);
        sb.append("}");
        return sb.toString();
    }
}
