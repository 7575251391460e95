package unnamed;

/**
 * Owner of a Play services task that a coroutine waits for. execute suspends until task
 * completes and then returns its result; a failed task throws its exception, or gives null when
 * nullOnFailure is true.
 */
public final class TaskOwner {
    public final TaskHandle task;

    public TaskOwner(TaskHandle task) {
        this.task = task;
    }

    /**
     * Suspend function (state kept in TaskAwaitContinuation): returns the outcome at once when the task
     * is already complete, otherwise COROUTINE_SUSPENDED, and continuation is resumed with the
     * outcome when the task completes.
     */
    public static Object execute(TaskOwner owner, boolean nullOnFailure, Holder continuation) {
        TaskAwaitContinuation state;
        if (continuation instanceof TaskAwaitContinuation && (((TaskAwaitContinuation) continuation).stateBits & Integer.MIN_VALUE) != 0) {
            state = (TaskAwaitContinuation) continuation;
            state.stateBits -= Integer.MIN_VALUE;
        } else {
            state = new TaskAwaitContinuation(owner, continuation);
        }
        if (state.stateBits == 0) {
            TaskHandle task = owner.task;
            if (task.isComplete()) {
                return outcome(task.getException() != null ? MapUtils.createFailure(task.getException()) : task.getResult(), nullOnFailure);
            }
            state.savedOwner = owner;
            state.savedHandle = task;
            state.savedFlag = nullOnFailure;
            state.stateBits = 1;
            final TaskAwaitContinuation waiting = state;
            task.addListener(() -> {
                Exception failure = task.getException();
                AppHelpers.intercepted(waiting).setValue(failure != null ? MapUtils.createFailure(failure) : task.getResult());
            });
            return CoroutineIntrinsics.COROUTINE_SUSPENDED;
        }
        // Resumed with the task's outcome.
        return outcome(state.result, state.savedFlag);
    }

    private static Object outcome(Object result, boolean nullOnFailure) {
        if (nullOnFailure && result instanceof FailedResult) {
            return null;
        }
        MapUtils.throwOnFailure(result);
        return result;
    }
}
