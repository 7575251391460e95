package unnamed;

/**
 * Walks the first count values of a LimitedIterable's sequence (Kotlin TakeSequence iterator).
 */
public final class ArrayIterator extends ForwardingIterator {
    public ArrayIterator(LimitedIterable limited) {
        super(kotlin.sequences.SequencesKt.take(limited.sequence, limited.count).iterator());
    }
}
