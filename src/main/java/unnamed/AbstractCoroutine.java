package unnamed;

/**
 * A coroutine (kotlinx AbstractCoroutine): g is its context, and F takes a
 * failure that no parent took (handleJobException); by default it does not.
 */
public abstract class AbstractCoroutine extends BaseJob {
    public final CoroutineContextBase g;

    public AbstractCoroutine(CoroutineContextBase context, boolean active) {
        super(context, active);
        // The context is context plus this job, so it is a uc as well.
        this.g = (CoroutineContextBase) this.context;
    }

    @Override
    public final boolean handleJobException(Throwable exception) {
        return F(exception);
    }

    public boolean F(Throwable exception) {
        return false;
    }
}
