package unnamed;

/**
 * A context element (CoroutineContext.Element): a context of one element, found under its key.
 */
public interface ContextElement extends ContextSet {
    ContextKey getKey();

    @Override
    @SuppressWarnings("unchecked")
    default <E> E get(Key key) {
        return getKey() == key ? (E) this : null;
    }

    @Override
    default Object fold(Object initial, BinaryFunction operation) {
        return operation.invoke(initial, this);
    }

    @Override
    default ContextSet minusKey(Key key) {
        return getKey() == key ? EmptyNode.INSTANCE : this;
    }

    @Override
    default ContextSet plus(JobOwner context) {
        return ContextPair.combine(this, context);
    }
}
