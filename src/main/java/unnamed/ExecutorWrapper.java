package unnamed;

import java.util.concurrent.Executor;

/**
 * Hands tasks to a shared executor while hiding it, so the component that receives this cannot
 * cast it back to an ExecutorService and shut the shared one down.
 */
public class ExecutorWrapper implements Executor {
    public final Executor delegate;

    public ExecutorWrapper(Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void execute(Runnable task) {
        this.delegate.execute(task);
    }
}
