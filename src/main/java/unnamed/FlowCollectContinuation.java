/*
 * Continuation state for a suspended Flow.collect call: invokeSuspend stores the resumed value,
 * sets the sign bit of label, and re-enters collect with this object so the call can pick up where
 * it stopped.
 */
package unnamed;

public final class FlowCollectContinuation extends ContinuationImpl {
    public boolean Z$0;
    public Flow flow;
    public FlowCollector collector;
    public int label;
    public Object result;
    public final Flow this$0;

    public FlowCollectContinuation(Flow flow, ContinuationImpl continuationState2) {
        super(continuationState2);
        this.this$0 = flow;
    }

    @Override // unnamed.ContinuationState0
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.collect(null, this);
    }
}
