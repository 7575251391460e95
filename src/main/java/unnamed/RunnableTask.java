/*
 * Adapts a Runnable to a QueuedTask carrying a delay and a blocking flag, with run forwarding
 * straight to the wrapped Runnable.
 */
package unnamed;

public final class RunnableTask extends QueuedTask {
    public final Runnable task;

    public RunnableTask(Runnable task,long delay,boolean isBlocking) {
        super(delay,isBlocking);
        this.task = task;
    }

    @Override
    public final void run() {
        task.run();
    }

    @Override
    public final String toString() {
        // Renders as Task[class@address, delay, Blocking], or with Non-blocking, for logs.
        StringBuilder builder=new StringBuilder("Task[").append(this.task.getClass().getSimpleName()).append('@');
        Runnable runnable=this.task;
        String address=DebugStrings.hexAddress(runnable);
        return builder.append(address).append(", ").append(this.delay).append(", ").append(this.blocking ? "Blocking" : "Non-blocking").append(']').toString();
    }
}
