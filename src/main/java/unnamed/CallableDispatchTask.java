package unnamed;

import java.util.concurrent.Callable;

/**
 * Runs when its delay is over on the owner's scheduling thread and only hands the callable on to
 * the owner's executor, where its result or exception goes to the completer.
 */
public final class CallableDispatchTask implements Runnable {
    public final SchedulerHost owner;
    public final Callable callable;
    public final TaskCompleter completer;

    public CallableDispatchTask(SchedulerHost owner, Callable callable, TaskCompleter completer) {
        this.owner = owner;
        this.callable = callable;
        this.completer = completer;
    }

    @Override
    public void run() {
        this.owner.executor.execute(() -> {
            try {
                this.completer.set(this.callable.call());
            } catch (Exception e) {
                this.completer.setException(e);
            }
        });
    }
}
