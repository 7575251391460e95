package unnamed;

/**
 * The coroutine context that this machinery builds: elements (ContextElement), pairs of them
 * (ContextPair) and the empty context (EmptyNode). plus and minusKey stay within it.
 */
public interface ContextSet extends ContextChain {
    @Override
    ContextSet plus(JobOwner context);

    @Override
    ContextSet minusKey(Key key);
}
