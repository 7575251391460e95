/*
 * Resumes a suspended SuspendBody: resumeWith stores the delivered result, sets the sign bit of
 * label and calls the owner's invoke again with this same continuation.
 */
package unnamed;

public final class SuspendBodyContinuation extends ContinuationImpl {
    public SuspendBody savedBody;
    public Object result;
    public int label;
    public final SuspendBody owner;

    public SuspendBodyContinuation(SuspendBody owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object resumeWith(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.invoke(null, this);
    }
}
