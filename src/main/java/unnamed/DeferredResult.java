package unnamed;

/**
 * A job that is completed from outside with a value or a failure (CompletableDeferred); await
 * suspends until then and returns the value or throws the failure.
 */
public class DeferredResult extends BaseJob {
    public DeferredResult() {
        this(null);
    }

    public DeferredResult(CoroutineJob parent) {
        super(parent == null ? EmptyNode.INSTANCE : parent, true);
    }

    @Override
    public final boolean onCancelComplete() {
        return true;
    }

    public final boolean complete(Object value) {
        return makeCompleting(value);
    }

    public final boolean completeExceptionally(Throwable exception) {
        return makeCompleting(new ExceptionalCompletion(exception, false));
    }

    /** The value, or COROUTINE_SUSPENDED until continuation is resumed with it; a failure is thrown. */
    public final Object await(Holder continuation) {
        Object current = this.state;
        if (!(current instanceof State)) {
            return valueOf(current);
        }
        final Holder waiter = AppHelpers.intercepted(continuation);
        invokeOnCompletion(new FrameHandler() {
            @Override
            public Object invoke(Object cause) {
                ContinuationWrapper.resumeCancellable(waiter, Equality.recoverResult(Pairs.unwrapPayload(DeferredResult.this.state)));
                return kotlin.Unit.INSTANCE;
            }
        });
        return CoroutineIntrinsics.COROUTINE_SUSPENDED;
    }

    private static Object valueOf(Object finalState) {
        if (finalState instanceof FailedState) {
            throw DeferredResult.<RuntimeException>sneakyThrow(((FailedState) finalState).cause);
        }
        return Pairs.unwrapPayload(finalState);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
