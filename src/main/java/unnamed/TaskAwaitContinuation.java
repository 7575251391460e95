package unnamed;

/**
 * Holds TaskOwner.execute's saved locals while it is suspended; on resume it stores the result,
 * sets the top bit of stateBits and calls execute again with false and this frame.
 */
public final class TaskAwaitContinuation extends ContinuationImpl {
    public TaskOwner savedOwner;
    public TaskHandle savedHandle;
    public boolean savedFlag;
    public Object result;
    public int stateBits;
    public final TaskOwner owner;

    public TaskAwaitContinuation(TaskOwner taskOwner, Holder holder) {
        super(holder);
        this.owner = taskOwner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateBits |= Integer.MIN_VALUE;
        return TaskOwner.execute(this.owner, false, this);
    }
}
