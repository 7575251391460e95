package unnamed;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The task a TaskSource completes. complete, result and exception change under lock, once; the
 * listeners run after the lock is released.
 */
public final class CompletableTask extends TaskHandle {
    public final Object lock = new Object();
    public boolean complete;
    public Object result;
    public Exception exception;
    public final Listeners listeners = new Listeners();

    /** Listeners waiting for completion; flush runs and forgets them. */
    public static final class Listeners {
        private final ArrayList<Runnable> pending = new ArrayList<>();
        private boolean flushed;

        /** Runs listener now when the task is already flushed, otherwise at flush. */
        public final void add(Runnable listener) {
            synchronized (this.pending) {
                if (!this.flushed) {
                    this.pending.add(listener);
                    return;
                }
            }
            listener.run();
        }

        public final void flush(CompletableTask task) {
            ArrayList<Runnable> toRun;
            synchronized (this.pending) {
                if (this.flushed) {
                    return;
                }
                this.flushed = true;
                toRun = new ArrayList<>(this.pending);
                this.pending.clear();
            }
            for (Runnable listener : toRun) {
                listener.run();
            }
        }
    }

    /** Completes with result; throws IllegalStateException when the task is already complete. */
    public final void setResult(Object result) {
        synchronized (this.lock) {
            checkNotComplete();
            this.complete = true;
            this.result = result;
        }
        this.listeners.flush(this);
    }

    /** Completes with exception; throws IllegalStateException when the task is already complete. */
    public final void setException(Exception exception) {
        Objects.requireNonNull(exception, "Exception must not be null");
        synchronized (this.lock) {
            checkNotComplete();
            this.complete = true;
            this.exception = exception;
        }
        this.listeners.flush(this);
    }

    private void checkNotComplete() {
        if (this.complete) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    @Override
    public final boolean isComplete() {
        synchronized (this.lock) {
            return this.complete;
        }
    }

    @Override
    public final Exception getException() {
        synchronized (this.lock) {
            return this.exception;
        }
    }

    @Override
    public final Object getResult() {
        synchronized (this.lock) {
            if (!this.complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (this.exception != null) {
                throw new RuntimeException(this.exception);
            }
            return this.result;
        }
    }

    @Override
    public final void addListener(Runnable listener) {
        this.listeners.add(listener);
    }
}
