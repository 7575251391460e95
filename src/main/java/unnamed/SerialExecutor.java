package unnamed;

import java.util.concurrent.Executor;

/** Runs its tasks one at a time, in the order given, on the wrapped executor (a SequentialExecutor). */
public class SerialExecutor implements Executor {
    public final SequentialExecutor sequential;

    public SerialExecutor(Executor executor) {
        this.sequential = new SequentialExecutor(executor);
    }

    @Override
    public final void execute(Runnable task) {
        this.sequential.execute(task);
    }
}
