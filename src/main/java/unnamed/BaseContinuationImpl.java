package unnamed;

/**
 * The suspend-body continuation under another name; the same thing as BaseContinuation.
 */
public abstract class BaseContinuationImpl extends BaseContinuation {
    public BaseContinuationImpl(Holder completion) {
        super(completion);
    }
}
