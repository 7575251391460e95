/*
 * Continuation that, when resumed, stores the result, sets the sign bit of label while keeping its
 * other bits, and calls key.runSuspended again with itself.
 */
package unnamed;

public final class ResumableContinuation extends ContinuationImpl {
   public StateHolder delegate;
   public Object result;
   public int label;
   public final StateHolder key;

   public ResumableContinuation(StateHolder key, ContinuationImpl prev) {
      super(prev);
      this.key = key;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.key.runSuspended(this);
   }
}
