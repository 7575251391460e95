package unnamed;

/**
 * Owner of a suspend function whose locals live in a SuspendContinuation. continueSuspend is the
 * function's entry: a continuation that carries the resumed mark (the sign bit of resultFlags, set
 * by invokeSuspend) is resumed with the mark cleared; any other is the caller's, so a new state is
 * made around it. body then runs from the state's label with the flag and returns the function's
 * value or COROUTINE_SUSPENDED.
 */
public final class SuspendFunctionOwner {
    public final Function2 body;

    public SuspendFunctionOwner(Function2 body) {
        this.body = body;
    }

    public static Object continueSuspend(SuspendFunctionOwner owner, boolean flag, ContinuationImpl continuation) {
        SuspendContinuation state;
        if (continuation instanceof SuspendContinuation && (((SuspendContinuation) continuation).resultFlags & Integer.MIN_VALUE) != 0) {
            state = (SuspendContinuation) continuation;
            state.resultFlags -= Integer.MIN_VALUE;
        } else {
            state = new SuspendContinuation(owner, continuation);
        }
        return owner.body.invoke(flag, state);
    }
}
