package unnamed;

/**
 * A continuation intercepted by a dispatcher (DispatchedContinuation). Resuming it stores the
 * result and hands this task to the dispatcher, whose thread then resumes continuation with it
 * (DispatchedTask.run). resumeCancellableWith also makes a continuation whose job was cancelled
 * meanwhile resume with the cancellation cause.
 */
public class ContinuationWrapper extends DispatchedTask implements Holder, Unwrappable {
    public static final StateMarker NO_STATE = new StateMarker(1, "UNDEFINED");
    public final Value dispatcher;
    public final ContinuationImpl continuation;
    /** The context elements that keep state on a thread while it resumes: none in this machinery. */
    public final Object countOrElement;
    public Object state = NO_STATE;

    public ContinuationWrapper(Value dispatcher, ContinuationImpl continuation) {
        super(-1);
        this.dispatcher = dispatcher;
        this.continuation = continuation;
        this.countOrElement = 0;
    }

    /** Resumes holder in cancellable mode when it is a dispatched continuation, else plainly. */
    public static void resumeCancellable(Holder holder, Object result) {
        if (holder instanceof ContinuationWrapper) {
            ((ContinuationWrapper) holder).resumeCancellableWith(result);
        } else {
            holder.setValue(result);
        }
    }

    @Override
    public final Holder getDelegate() {
        return this;
    }

    @Override
    public final Object getStateInternal() {
        Object taken = this.state;
        this.state = NO_STATE;
        return taken;
    }

    @Override
    public final JobOwner getValue() {
        return this.continuation.getContext();
    }

    @Override
    public final void setValue(Object result) {
        JobOwner context = this.continuation.getContext();
        if (this.dispatcher.isDispatchNeeded(context)) {
            this.state = result;
            this.resumeMode = 0;
            this.dispatcher.safeDispatch(context, this);
        } else {
            this.continuation.resumeWith(result);
        }
    }

    public final void resumeCancellableWith(Object result) {
        JobOwner context = this.continuation.getContext();
        if (this.dispatcher.isDispatchNeeded(context)) {
            this.state = result;
            this.resumeMode = 1;
            this.dispatcher.safeDispatch(context, this);
            return;
        }
        CoroutineJob job = context.get(JobKeys.JOB);
        if (job != null && !job.isActive()) {
            this.continuation.resumeWith(MapUtils.createFailure(job.getCancellationCause()));
        } else {
            this.continuation.resumeWith(result);
        }
    }

    @Override
    public final Unwrappable unwrap() {
        return this.continuation;
    }

    @Override
    public String toString() {
        return "DispatchedContinuation[" + this.dispatcher + ", " + this.continuation + ']';
    }
}
