package unnamed;

/**
 * The empty coroutine context (EmptyCoroutineContext): it holds no element, and plus returns the
 * other context.
 */
public final class EmptyNode implements EmptyContext {
    public static final EmptyNode INSTANCE = new EmptyNode();

    private EmptyNode() {
    }

    @Override
    public final <E> E get(Key key) {
        return null;
    }

    @Override
    public final Object fold(Object initial, BinaryFunction operation) {
        return initial;
    }

    @Override
    public final ContextSet plus(JobOwner context) {
        return ContextPair.combine(this, context);
    }

    @Override
    public final ContextSet minusKey(Key key) {
        return this;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
