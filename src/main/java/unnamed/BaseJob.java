package unnamed;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

/**
 * A job and, for subclasses with a body, a coroutine (JobSupport and AbstractCoroutine). Its
 * context is the parent context plus itself, and it becomes a child of the parent context's job.
 *
 * <p>state is Pairs.falseSignal (new) or Pairs.trueSignal (active) while nothing waits on it, a
 * HandlerList once handlers, children or a cancellation are pending, and at last the final state:
 * the result, a Boxed result, or an ExceptionalCompletion. The body's outcome arrives through
 * setValue (as the completion of the body's continuation) or tryResume; the job then waits for
 * its children, and completes with the first real failure among its root cause and the outcome.
 * A failure that is not a cancellation cancels the children and goes to the parent; a parent that
 * does not take it leaves it to handleJobException.
 *
 * <p>Hooks for subclasses: onNext runs with the final state when its last child completes the
 * job, onError when the body's own outcome completed it (by default the same as onNext), and
 * isTerminal marks a coroutine whose failure goes to its caller instead of its parent.
 */
public class BaseJob implements WorkHandle, Holder {
    public final JobOwner context;
    public volatile ParentHandle parentHandle;
    public volatile Object state;

    public BaseJob(JobOwner parentContext, boolean active) {
        this.state = active ? Pairs.trueSignal : Pairs.falseSignal;
        this.context = parentContext.plus(this);
        CoroutineJob parent = parentContext.get(JobKeys.JOB);
        if (parent instanceof BaseJob) {
            ((BaseJob) parent).attachChild(this);
        }
    }

    @Override
    public final ContextKey getKey() {
        return JobKeys.JOB;
    }

    @Override
    public final JobOwner getValue() {
        return this.context;
    }

    @Override
    public final boolean isActive() {
        Object current = this.state;
        return current instanceof State && ((State) current).isActive();
    }

    @Override
    public final boolean isCompleted() {
        return !(this.state instanceof State);
    }

    @Override
    public final boolean isCancelled() {
        Object current = this.state;
        return current instanceof FailedState || current instanceof HandlerList && ((HandlerList) current).rootCause != null;
    }

    /** Makes a new job active; false when it was not new. */
    @Override
    public final boolean start() {
        synchronized (this) {
            if (this.state == Pairs.falseSignal) {
                this.state = Pairs.trueSignal;
                return true;
            }
            if (this.state instanceof HandlerList && !((HandlerList) this.state).active) {
                ((HandlerList) this.state).active = true;
                return true;
            }
            return false;
        }
    }

    /**
     * Starts body, a suspend lambda, as this coroutine's code: it runs with receiver on the
     * dispatcher of this context, and its outcome completes this job.
     */
    public final void start(ContinuationBase body, Object receiver) {
        start();
        ContinuationWrapper.resumeCancellable(AppHelpers.intercepted(body.j(this, receiver)), kotlin.Unit.INSTANCE);
    }

    /** The list of this incomplete job, made on first use; called under the lock. */
    private HandlerList list() {
        Object current = this.state;
        if (current instanceof HandlerList) {
            return (HandlerList) current;
        }
        HandlerList list = new HandlerList(((State) current).isActive());
        this.state = list;
        return list;
    }

    private static Throwable causeOf(Object state) {
        return state instanceof FailedState ? ((FailedState) state).cause : null;
    }

    /** Calls handler with the failure (or null) once this job completes; at once if it has. */
    @Override
    public final void invokeOnCompletion(FrameHandler handler) {
        Object done;
        synchronized (this) {
            if (this.state instanceof State) {
                list().handlers.add(handler);
                return;
            }
            done = this.state;
        }
        handler.invoke(causeOf(done));
    }

    /** Suspends continuation until this job has completed; Unit at once when it has. */
    @Override
    public final Object join(Holder continuation) {
        final Holder waiter = AppHelpers.intercepted(continuation);
        synchronized (this) {
            if (this.state instanceof State) {
                list().handlers.add(new FrameHandler() {
                    @Override
                    public Object invoke(Object cause) {
                        ContinuationWrapper.resumeCancellable(waiter, kotlin.Unit.INSTANCE);
                        return kotlin.Unit.INSTANCE;
                    }
                });
                return CoroutineIntrinsics.COROUTINE_SUSPENDED;
            }
        }
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public final void cancel(CancellationException cause) {
        cancelImpl(cause != null ? cause : new CancellationException("Job was cancelled"));
    }

    /**
     * Makes this job cancelling with cause: its children are cancelled and its parent is told.
     * A job without a body of its own (onCancelComplete) then completes once its children have;
     * a coroutine completes when its body ends. False when the job had already completed.
     */
    public final boolean cancelImpl(Throwable cause) {
        ArrayList<ParentHandle> children;
        boolean finishNow;
        synchronized (this) {
            if (!(this.state instanceof State)) {
                return false;
            }
            HandlerList list = list();
            if (list.rootCause != null) {
                return true;
            }
            list.rootCause = cause;
            children = list.children();
            finishNow = onCancelComplete() && !list.completing;
        }
        cancelChildren(children);
        cancelParent(cause);
        if (finishNow) {
            tryComplete(new ExceptionalCompletion(cause, false));
        }
        return true;
    }

    private void cancelChildren(ArrayList<ParentHandle> children) {
        for (ParentHandle child : children) {
            child.child.parentCancelled(this);
        }
    }

    /** Cancels this job because parent is cancelling or has completed. */
    public final void parentCancelled(BaseJob parent) {
        Object parentState = parent.state;
        Throwable cause = parentState instanceof HandlerList ? ((HandlerList) parentState).rootCause : causeOf(parentState);
        cancelImpl(cancellation(cause, "Parent job is " + (parentState instanceof State ? "Cancelling" : "Completed")));
    }

    /**
     * A child failed with cause: a cancellation is the child's own affair, any other failure
     * cancels this job; true when this job takes the failure.
     */
    public boolean childCancelled(Throwable cause) {
        if (cause instanceof CancellationException) {
            return true;
        }
        return cancelImpl(cause) && handlesException();
    }

    /** Tells the parent about cause; true when the parent took it or it is a cancellation. */
    public final boolean cancelParent(Throwable cause) {
        if (isTerminal()) {
            return true;
        }
        boolean isCancellation = cause instanceof CancellationException;
        ParentHandle handle = this.parentHandle;
        if (handle == null) {
            return isCancellation;
        }
        return handle.childCancelled(cause) || isCancellation;
    }

    /** Makes child a child of this job; a child of a cancelling or completed job is cancelled. */
    public final ParentHandle attachChild(BaseJob child) {
        ParentHandle handle = new ParentHandle(this, child);
        JobFields.parentHandle.set(child, handle);
        boolean cancelNow;
        synchronized (this) {
            if (this.state instanceof State) {
                HandlerList list = list();
                list.handlers.add(handle);
                cancelNow = list.rootCause != null;
            } else {
                cancelNow = true;
            }
        }
        if (cancelNow) {
            child.parentCancelled(this);
        }
        return handle;
    }

    /** A child has completed; this job may now complete. */
    public final void childDone(ParentHandle handle) {
        synchronized (this) {
            if (!(this.state instanceof HandlerList)) {
                return;
            }
            ((HandlerList) this.state).handlers.remove(handle);
        }
        Object done = finishIfReady();
        if (done != null) {
            onNext(done);
        }
    }

    @Override
    public final CancellationException getCancellationCause() {
        Object current = this.state;
        String name = getClass().getSimpleName();
        if (current instanceof HandlerList && ((HandlerList) current).rootCause != null) {
            return cancellation(((HandlerList) current).rootCause, name + " is cancelling");
        }
        if (current instanceof State) {
            throw new IllegalStateException("Job is still new or active: " + this);
        }
        if (current instanceof FailedState) {
            return cancellation(((FailedState) current).cause, name + " was cancelled");
        }
        return new CancellationException(name + " has completed normally");
    }

    private static CancellationException cancellation(Throwable cause, String message) {
        if (cause instanceof CancellationException) {
            return (CancellationException) cause;
        }
        CancellationException exception = new CancellationException(message);
        if (cause != null) {
            exception.initCause(cause);
        }
        return exception;
    }

    /**
     * Starts completing with proposed (a result or an ExceptionalCompletion): returns the final
     * state, Pairs.completingWaitingChildren when children still run (the last of them completes
     * this job), or Pairs.completingAlready when completion had already begun.
     */
    private Object tryComplete(Object proposed) {
        Throwable failure = causeOf(proposed);
        ArrayList<ParentHandle> children = null;
        synchronized (this) {
            if (!(this.state instanceof State)) {
                return Pairs.completingAlready;
            }
            HandlerList list = list();
            if (list.completing) {
                return Pairs.completingAlready;
            }
            list.completing = true;
            list.proposedUpdate = proposed;
            if (failure != null && list.rootCause == null) {
                list.rootCause = failure;
                children = list.children();
            }
        }
        if (children != null) {
            cancelChildren(children);
            cancelParent(failure);
        }
        Object done = finishIfReady();
        return done != null ? done : Pairs.completingWaitingChildren;
    }

    /** Completes this job if its body has ended and no child runs; the final state, or null. */
    private Object finishIfReady() {
        HandlerList list;
        Object finalState;
        Throwable failure;
        synchronized (this) {
            if (!(this.state instanceof HandlerList)) {
                return null;
            }
            list = (HandlerList) this.state;
            if (!list.completing || !list.children().isEmpty()) {
                return null;
            }
            Object proposed = list.proposedUpdate;
            Throwable proposedCause = causeOf(proposed);
            failure = list.rootCause;
            // A real failure wins over a cancellation.
            if (proposedCause != null && (failure == null || failure instanceof CancellationException && !(proposedCause instanceof CancellationException))) {
                failure = proposedCause;
            }
            if (failure == null) {
                finalState = proposed instanceof State ? new Boxed((Payload) proposed) : proposed;
            } else {
                finalState = failure == proposedCause ? proposed : new ExceptionalCompletion(failure, false);
            }
            this.state = finalState;
        }
        if (failure != null && (cancelParent(failure) || handleJobException(failure))) {
            ((FailedState) finalState).makeHandled();
        }
        ParentHandle handle = this.parentHandle;
        if (handle != null) {
            handle.dispose();
        }
        for (Object handler : list.handlers) {
            if (handler instanceof FrameHandler) {
                try {
                    ((FrameHandler) handler).invoke(failure);
                } catch (Throwable thrown) {
                    UncaughtHandling.handle(this.context, new RuntimeException("Exception in completion handler " + handler + " for " + this, thrown));
                }
            }
        }
        return finalState;
    }

    /**
     * Resumes this coroutine with its body's result (a value or a FailedResult): completes it, and
     * unless it waits for children calls onError with the final state.
     */
    @Override
    public final void setValue(Object result) {
        Object done = tryResume(result instanceof FailedResult ? new ExceptionalCompletion(((FailedResult) result).exception, false) : result);
        if (done != Pairs.completingWaitingChildren) {
            onError(done);
        }
    }

    /**
     * Completes with proposed, once (makeCompletingOnce): the final state, or
     * Pairs.completingWaitingChildren while children still run. A second completion throws.
     */
    public final Object tryResume(Object proposed) {
        Object done = tryComplete(proposed);
        if (done == Pairs.completingAlready) {
            throw new IllegalStateException("Job " + this + " is already complete or completing, but is being completed with " + proposed, causeOf(proposed));
        }
        return done;
    }

    /** Completes with proposed; false when completion had already begun. */
    public final boolean makeCompleting(Object proposed) {
        return tryComplete(proposed) != Pairs.completingAlready;
    }

    /** Completes with a failure: an ExceptionalCompletion, or a Throwable that is wrapped in one. */
    public final void resumeWithException(Object failure) {
        makeCompleting(failure instanceof Throwable ? new ExceptionalCompletion((Throwable) failure, false) : failure);
    }

    /**
     * Runs with the final state once the last child has completed this job. A job that resumes
     * nobody does nothing here.
     */
    public void onNext(Object state) {
    }

    /** Runs with the final state when the body's own outcome completed this job. */
    public void onError(Object state) {
        onNext(state);
    }

    /** True for a coroutine whose failure is rethrown to its caller rather than sent to its parent. */
    public boolean isTerminal() {
        return false;
    }

    /** True for a job without a body, which completes as soon as it is cancelled. */
    public boolean onCancelComplete() {
        return false;
    }

    /** True when a failed child's exception is taken by this job. */
    public boolean handlesException() {
        return true;
    }

    /** Takes a failure that no parent took; true when it was handled. */
    public boolean handleJobException(Throwable exception) {
        return false;
    }

    @Override
    public String toString() {
        Object current = this.state;
        String name;
        if (current instanceof HandlerList) {
            HandlerList list = (HandlerList) current;
            name = list.rootCause != null ? "Cancelling" : list.completing ? "Completing" : list.active ? "Active" : "New";
        } else if (current instanceof State) {
            name = ((State) current).isActive() ? "Active" : "New";
        } else {
            name = current instanceof FailedState ? "Cancelled" : "Completed";
        }
        return getClass().getSimpleName() + '{' + name + "}@" + DebugStrings.hexAddress(this);
    }
}
