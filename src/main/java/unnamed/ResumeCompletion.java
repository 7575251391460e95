package unnamed;

/**
 * A scope coroutine that started in its caller's thread (UndispatchedCoroutine): when it resumes
 * its caller on another thread, the thread state that entering the caller's context set is kept
 * here and put back when this coroutine's body resumes the caller.
 */
public class ResumeCompletion extends ScopedCoroutine {
    public JobOwner savedContext;
    public Object savedState;

    public ResumeCompletion(JobOwner context, ContinuationImpl target) {
        super(context, target);
    }

    /** Keeps context's old thread state, to be put back when this coroutine resumes its caller. */
    public final void saveContext(JobOwner context, Object oldState) {
        this.savedContext = context;
        this.savedState = oldState;
    }

    /** Forgets the kept thread state; true when none was kept, so the caller restores it now. */
    public final boolean clearContext() {
        boolean kept = this.savedContext != null;
        this.savedContext = null;
        this.savedState = null;
        return !kept;
    }

    @Override
    public void onError(Object state) {
        JobOwner context = this.savedContext;
        if (context != null) {
            ContextStates.restore(context, this.savedState);
            clearContext();
        }
        super.onError(state);
    }
}
