package unnamed;

/** Base of the executors that run work on the main thread and on background threads. */
public abstract class TaskExecutor {
}
