package unnamed;

import java.util.Iterator;

/**
 * Walks the first count values of a LimitedIterable's sequence (Kotlin TakeSequence iterator).
 */
public final class ArrayIterator implements Iterator {
    private final Iterator values;

    public ArrayIterator(LimitedIterable limited) {
        this.values = kotlin.sequences.SequencesKt.take(limited.sequence, limited.count).iterator();
    }

    @Override
    public final boolean hasNext() {
        return values.hasNext();
    }

    @Override
    public final Object next() {
        return values.next();
    }
}
