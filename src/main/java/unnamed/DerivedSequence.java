package unnamed;

import java.util.Iterator;

/**
 * Name some callers use for FilteredSequence; its iterator is a DerivedSequenceIterator.
 */
public final class DerivedSequence extends FilteredSequence {
    public DerivedSequence(kotlin.sequences.Sequence sequence, int keep, kotlin.jvm.functions.Function1 predicate) {
        super(sequence, keep, predicate);
    }

    @Override
    public final Iterator iterator() {
        return new DerivedSequenceIterator(this);
    }
}
