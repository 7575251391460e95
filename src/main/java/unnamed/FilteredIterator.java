package unnamed;

import java.util.Iterator;

/**
 * Walks a FilteredSequence: the predicate runs on each value as the walk reaches it.
 */
public class FilteredIterator implements Iterator {
    private final Iterator values;

    public FilteredIterator(FilteredSequence sequence) {
        kotlin.sequences.Sequence kept = sequence.keep != 0
                ? kotlin.sequences.SequencesKt.filter(sequence.sequence, sequence.predicate)
                : kotlin.sequences.SequencesKt.filterNot(sequence.sequence, sequence.predicate);
        this.values = kept.iterator();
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
