/*
 * Holds PathLock.lock's saved locals while it is suspended; on resume it stores the result, sets
 * the top bit of label and calls lock again with a null first argument and this frame.
 */
package unnamed;

public final class SuspendableContinuation extends ContinuationImpl {
    public StateHolder savedState;
    public boolean savedFlag;
    public Object result;
    public int label;
    public final PathLock owner;

    public SuspendableContinuation(PathLock pathLock, ContinuationImpl continuationState2) {
        super(continuationState2);
        this.owner = pathLock;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.lock(null, this);
    }
}
