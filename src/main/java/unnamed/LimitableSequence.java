package unnamed;

/**
 * A sequence that can shorten itself without wrapping (Kotlin DropTakeSequence).
 */
public interface LimitableSequence {
    /** At most the first count values. */
    LazyIterable take(int count);

    /** Same as take. */
    default LazyIterable limit(int count) {
        return take(count);
    }
}
