package unnamed;

/**
 * The continuation of a suspend function's body (BaseContinuationImpl). Resuming it runs
 * invokeSuspend; when the body returns a result instead of COROUTINE_SUSPENDED, or throws, the
 * result is passed on to completion, looping up the chain of these continuations without growing
 * the stack, until a completion of another kind is resumed.
 */
public abstract class BaseContinuation implements Holder, Unwrappable {
    public final Holder completion;

    public BaseContinuation(Holder completion) {
        this.completion = completion;
    }

    /**
     * The body of the suspend function. Subclasses override this one, or resumeWith in its place;
     * the default hands the result to that override.
     */
    public Object invokeSuspend(Object result) {
        return resumeWith(result);
    }

    /**
     * Resumes with result and returns the outcome handed on to the outermost completion, or
     * COROUTINE_SUSPENDED when a body suspended.
     */
    public Object resumeWith(Object result) {
        return resumeChain(result);
    }

    @Override
    public final void setValue(Object result) {
        resumeChain(result);
    }

    /** Resumes with result (a value or a FailedResult); the same as setValue. */
    public final void resume(Object result) {
        resumeChain(result);
    }

    private Object resumeChain(Object result) {
        BaseContinuation current = this;
        Object param = result;
        while (true) {
            Holder next = current.completion;
            Object outcome;
            try {
                outcome = current.invokeSuspend(param);
                if (outcome == CoroutineIntrinsics.COROUTINE_SUSPENDED) {
                    return outcome;
                }
            } catch (Throwable thrown) {
                outcome = MapUtils.createFailure(thrown);
            }
            if (!(next instanceof BaseContinuation)) {
                next.setValue(outcome);
                return outcome;
            }
            current = (BaseContinuation) next;
            param = outcome;
        }
    }

    @Override
    public final CallFrame callerFrame() {
        return this.completion instanceof CallFrame ? (CallFrame) this.completion : null;
    }

    @Override
    public final Unwrappable unwrap() {
        return this.completion instanceof Unwrappable ? (Unwrappable) this.completion : null;
    }

    @Override
    public String toString() {
        return "Continuation at " + getClass().getName();
    }
}
