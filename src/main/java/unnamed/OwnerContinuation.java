/*
 * Continuation that stores a resumed value and re-enters ContinuationOwner.resume with itself.
 */
package unnamed;

public final class OwnerContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ContinuationOwner owner;
    public Object lastInstant;
    public MutableInstant flowState;

    public OwnerContinuation(ContinuationOwner continuationOwner, ContinuationImpl continuationState2) {
        super(continuationState2);
        this.owner = continuationOwner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks the call as a resumption of this saved state.
        this.label |= Integer.MIN_VALUE;
        return this.owner.resume(null, this);
    }
}
