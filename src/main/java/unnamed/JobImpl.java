package unnamed;

/**
 * A job without a body (JobImpl, the result of Job()): active until complete or cancel; once
 * cancelled it completes as soon as its children have. A failed child's exception is taken only
 * when an ancestor job takes it.
 */
public class JobImpl extends BaseJob {
    public JobImpl() {
        this(null);
    }

    public JobImpl(CoroutineJob parent) {
        super(parent == null ? EmptyNode.INSTANCE : parent, true);
    }

    @Override
    public final boolean onCancelComplete() {
        return true;
    }

    @Override
    public boolean handlesException() {
        ParentHandle handle = this.parentHandle;
        return handle != null && handle.parent.handlesException();
    }

    /** Completes this job normally once its children have; false when it was completing already. */
    public final boolean complete() {
        return makeCompleting(kotlin.Unit.INSTANCE);
    }

    public final boolean completeExceptionally(Throwable exception) {
        return makeCompleting(new ExceptionalCompletion(exception, false));
    }
}
