package unnamed;

import java.util.concurrent.ScheduledFuture;

/**
 * Schedules a task whose outcome goes to the completer, and returns the underlying scheduled
 * future, which gives the delay and can be cancelled.
 */
public interface Scheduler {
    ScheduledFuture schedule(TaskCompleter completer);
}
