package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The task of a future: run computes it once, on the calling thread, and hands the result or the
 * failure on, unless the future was already done. cancel interrupts the thread that is computing;
 * run does not return before that interrupt is delivered, so it cannot hit later work.
 */
public abstract class TaskDelegate implements Runnable {
    /** Runner value once the task has finished or was interrupted. */
    public static final Object DONE = new Object();

    /**
     * Null before run, the running Thread while computing, a Wrapper of this task while cancel
     * interrupts that thread, DONE afterwards.
     */
    public final AtomicReference<Object> runner = new AtomicReference<>();

    /** Whether the future is already done; then run computes nothing. */
    public abstract boolean isDone();

    public abstract Object compute() throws Exception;

    public abstract void onSuccess(Object result);

    public abstract void onFailure(Throwable error);

    /** Describes the work, for toString. */
    public abstract String describe();

    @Override
    public final void run() {
        Thread current = Thread.currentThread();
        // Only the first call runs the task.
        if (!this.runner.compareAndSet(null, current)) {
            return;
        }
        boolean compute = !isDone();
        Object result = null;
        Throwable error = null;
        try {
            if (compute) {
                result = compute();
            }
        } catch (Throwable thrown) {
            error = thrown;
        } finally {
            // A cancel holds the Wrapper until it has interrupted this thread.
            if (!this.runner.compareAndSet(current, DONE)) {
                while (this.runner.get() != DONE) {
                    Thread.yield();
                }
            }
            if (compute) {
                if (error == null) {
                    onSuccess(result);
                } else {
                    onFailure(error);
                }
            }
        }
    }

    /** Interrupts the thread that is computing this task; does nothing before or after that. */
    public final void cancel() {
        Object current = this.runner.get();
        if (current instanceof Thread) {
            if (this.runner.compareAndSet(current, new Wrapper(this))) {
                try {
                    ((Thread) current).interrupt();
                } finally {
                    this.runner.set(DONE);
                }
            }
        }
    }

    @Override
    public final String toString() {
        Object current = this.runner.get();
        String state;
        if (current == DONE) {
            state = "running=[DONE]";
        } else if (current instanceof Wrapper) {
            state = "running=[INTERRUPTED]";
        } else if (current instanceof Thread) {
            state = "running=[RUNNING ON " + ((Thread) current).getName() + "]";
        } else {
            state = "running=[NOT STARTED YET]";
        }
        return state + ", " + describe();
    }
}
