/*
 * Holds the state of one suspended call of owner.resume: the public fields keep values across the
 * suspension, and invokeSuspend stores the result and passes this object back to owner.resume.
 */
package unnamed;

public final class SharedFlowCollectContinuation extends ContinuationImpl {
    public FlowOwner savedOwner;
    public Object flowCollector;
    public Object result;
    public MetaSpec slot;
    public DataSource subflow;
    public CoroutineJob job;
    public int label;
    public final FlowOwner owner;

    public SharedFlowCollectContinuation(FlowOwner flowOwner, ContinuationImpl continuationState2) {
        super(continuationState2);
        this.owner = flowOwner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of label and keeps the lower bits as they were.
        this.label |= Integer.MIN_VALUE;
        // The owner's return value is passed back to the caller.
        return this.owner.resume(null, this);
    }
}
