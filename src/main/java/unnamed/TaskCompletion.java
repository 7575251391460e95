package unnamed;

/**
 * The completion side of a call's task, handed to the RemoteCall that runs the call; source's
 * task is what the caller gets back.
 */
public final class TaskCompletion {
    public final TaskSource source = new TaskSource();
}
