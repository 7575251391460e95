package unnamed;

import java.util.Iterator;

/** Walks a TransformedIterable: each value of its source, passed through its transform. */
public final class TransformedIterator implements Iterator {
    public final TransformedIterable sequence;
    public final Iterator iterator;

    public TransformedIterator(TransformedIterable sequence) {
        this.sequence = sequence;
        this.iterator = sequence.source.iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public final Object next() {
        return this.sequence.transform.invoke(this.iterator.next());
    }
}
