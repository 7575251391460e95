/*
 * Continuation state for SuspendFunctionOwner.continueSuspend. The L$ fields, Z$0 and label give
 * that function room to save its state between suspensions. invokeSuspend records the resumed
 * value, sets the sign bit of resultFlags, and calls continueSuspend again with false and this
 * object.
 */
package unnamed;

import java.io.Serializable;

public final class SuspendContinuation extends ContinuationImpl {
    public Object L$0;
    public Object L$1;
    public Serializable L$2;
    public StringBuilderBox L$3;
    public boolean Z$0;
    public int label;
    public Object result;
    public int resultFlags;
    public final SuspendFunctionOwner this$0;

    public SuspendContinuation(SuspendFunctionOwner suspendFunctionOwner, ContinuationImpl continuationState2) {
        super(continuationState2);
        this.this$0 = suspendFunctionOwner;
    }

    @Override // unnamed.ContinuationState0
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resultFlags |= Integer.MIN_VALUE;
        return SuspendFunctionOwner.continueSuspend(this.this$0, false, this);
    }
}
