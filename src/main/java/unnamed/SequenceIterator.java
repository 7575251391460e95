package unnamed;

import java.util.Iterator;

/** Walks a GeneratedSequence: the seed, then each next value, until one is null. */
public final class SequenceIterator implements Iterator {
    public final GeneratedSequence sequence;
    public final Iterator iterator;

    public SequenceIterator(GeneratedSequence sequence) {
        this.sequence = sequence;
        this.iterator = sequence.iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public final Object next() {
        return this.iterator.next();
    }
}
