package unnamed;

/**
 * A coroutine context (CoroutineContext): an indexed set of elements, one per key. get finds the
 * element of a key or null, plus adds the elements of another context (replacing those with the
 * same key), minusKey drops the element of a key, and fold visits the elements from left to right.
 */
public interface JobOwner {
    Object fold(Object initial, BinaryFunction operation);

    JobOwner plus(JobOwner context);

    <E> E get(Key key);

    JobOwner minusKey(Key key);

    /** The element stored under key, or null; the same as get. */
    default ContextElement elementFor(Key key) {
        return get(key);
    }
}
