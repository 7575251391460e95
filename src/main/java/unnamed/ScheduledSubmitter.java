/*
 * Defers a stored task by delay in unit on the owner's scheduled executor, each time schedule is
 * called. Kind 0 treats the task as a Runnable and wraps it in a DispatchTask; any other kind
 * treats it as a Callable and wraps it in a CallableDispatchTask. In both cases the completer is
 * handed to the wrapper.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ScheduledSubmitter implements DelayedScheduler {

    @Override
    public final ScheduledFuture schedule(TaskCompleter command) {
        switch (this.kind) {
            case 0: {
                // A task whose type does not match kind fails here with a ClassCastException when
                // schedule is called, not when the submitter is built.
                final Runnable runnable = (Runnable) this.task;
                return this.owner.scheduledExecutor.schedule(new DispatchTask(this.owner, runnable, command, 1), this.delay, this.unit);
            }
            default: {
                final Callable callable = (Callable) this.task;
                return this.owner.scheduledExecutor.schedule(new CallableDispatchTask(this.owner, callable, command), this.delay, this.unit);
            }
        }
    }

    public final SchedulerHost owner;

    public final Object task;

    public final long delay;

    public final TimeUnit unit;

    public final int kind;

    public ScheduledSubmitter(SchedulerHost owner, Object task, long delay, TimeUnit unit, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.task = task;
        this.delay = delay;
        this.unit = unit;
    }
}
