/*
 * Yields at most the first count values of another sequence, through kotlin-stdlib take on each
 * iterator call.
 */
package unnamed;

import java.util.Iterator;

/**
 * The first count values of a sequence (Kotlin TakeSequence).
 */
public final class LimitedSequence implements IteratorSequence, LimitableSequence {
    public final kotlin.sequences.Sequence sequence;
    public final int count;

    public LimitedSequence(kotlin.sequences.Sequence sequence, int count) {
        this.sequence = sequence;
        this.count = count;
    }

    @Override
    public final LazyIterable take(int count) {
        // A limit of count or more returns this same object. A smaller one wraps the source
        // directly, so take(3) on a 5-limit gives a 3-limit over the source.
        return count >= this.count ? this : new LimitedSequence(sequence, count);
    }

    @Override
    public final Iterator iterator() {
        return kotlin.sequences.SequencesKt.take(sequence, count).iterator();
    }
}
