/*
 * Holds the state of a suspended ContinuationRunner.resume call between resumptions: the label,
 * the result and the spilled locals.
 */
package unnamed;

public final class RunnerContinuation extends ContinuationImpl {
    public ContinuationRunner spilledFlow;
    public SpilledState spilledState;
    public final ContinuationRunner runner;
    public Object result;
    public int label;
    public Object spilledValue;

    public RunnerContinuation(ContinuationRunner continuationRunner, ContinuationImpl continuationState2) {
        super(continuationState2);
        this.runner = continuationRunner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Stores the received result and sets the highest bit of label, then re-enters
        // ContinuationRunner.resume with this object.
        this.label |= Integer.MIN_VALUE;
        return ContinuationRunner.resume(this.runner, null, this);
    }
}
