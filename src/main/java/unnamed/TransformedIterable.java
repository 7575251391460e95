/*
 * Lazy view pairing a source iterable with a FrameHandler. Each iterator() call builds a fresh
 * TransformedIterator over this pair.
 */
package unnamed;

import java.util.Iterator;

public final class TransformedIterable implements LazyIterable {
    public final LazyIterable source;
    public final FrameHandler transform;

    public TransformedIterable(LazyIterable source, FrameHandler transform) {
        this.source = source;
        this.transform = transform;
    }

    @Override
    public final Iterator iterator() {
        return new TransformedIterator(this);
    }
}
