package unnamed;

import java.util.Iterator;

/**
 * Kotlin IntRange under another name: ints from first to last, both included; the same
 * range as IntSpan. Its iterator is an ProgressionIterator, the iterator name these callers cast to.
 */
public class ClosedIntRange extends IntSpan {

    public ClosedIntRange(int first, int last) {
        super(first, last);
    }

    @Override
    public Iterator iterator() {
        return new ProgressionIterator(this.first, this.last, this.step);
    }
}
