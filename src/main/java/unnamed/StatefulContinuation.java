/*
 * Continuation that stores a resumed value and re-enters StateMachine.invoke with itself as the
 * only argument.
 */
package unnamed;

public final class StatefulContinuation extends ContinuationImpl {
    public StateMachine savedMachine;
    public int label;
    public Object result;
    public int state;
    public final StateMachine owner;

    public StatefulContinuation(StateMachine stateMachine, ContinuationImpl continuationState2) {
        super(continuationState2);
        this.owner = stateMachine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks the call as a resumption.
        this.label |= Integer.MIN_VALUE;
        return this.owner.invoke(this);
    }
}
