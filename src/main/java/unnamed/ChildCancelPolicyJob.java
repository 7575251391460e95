package unnamed;

/**
 * A job without a body under another name (JobImpl); y is its childCancelled.
 */
public class ChildCancelPolicyJob extends JobImpl {
    @Override
    public final boolean childCancelled(Throwable cause) {
        return y(cause);
    }

    public boolean y(Throwable cause) {
        return super.childCancelled(cause);
    }
}
