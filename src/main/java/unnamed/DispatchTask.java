/*
 * Runnable that, when run, wraps its task and listener in a ListenerRunnable and hands that to the
 * owning dispatcher's executor instead of running the task itself; kind picks the code given to
 * ListenerRunnable.
 */
package unnamed;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final ListenerDispatcher owner;
    public final Runnable task;
    public final TaskListener listener;

    public DispatchTask(ListenerDispatcher owner, Runnable task, TaskListener listener, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        TaskListener listener = this.listener;
        Runnable runnable = this.task;
        ListenerDispatcher dispatcher = this.owner;
        // Kind maps to the ListenerRunnable code as 0 to 0, 1 to 2, and any other value to 1; for
        // example kind 5 submits code 1.
        switch (kind) {
            case 0:
                dispatcher.executor.execute(new ListenerRunnable(runnable, listener, 0));
                return;
            case 1:
                dispatcher.executor.execute(new ListenerRunnable(runnable, listener, 2));
                return;
            default:
                dispatcher.executor.execute(new ListenerRunnable(runnable, listener, 1));
                return;
        }
    }
}
