/*
 * Gives out the wrapped sequence's iterator once: the first call atomically swaps the reference to
 * null, so every later call, even a concurrent one, goes to ErrorReporter.report instead.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class OnceSequence implements Traversable {

    public final AtomicReference source;

    public OnceSequence(IterableAdapter sequence) {

        this.source = new AtomicReference(sequence);
    }

    @Override
    public final Iterator iterator() {

        LazyIterable andSet = (LazyIterable) this.source.getAndSet(null);
        if (andSet != null) {

            return andSet.iterator();
        }
        ErrorReporter.report("This sequence can be consumed only once.");

        return null;
    }
}
