package unnamed;

/**
 * Walks a FilteredSequence: the predicate runs on each value as the walk reaches it.
 */
public class FilteredIterator extends ForwardingIterator {
    public FilteredIterator(FilteredSequence sequence) {
        super((sequence.keep != 0
                ? kotlin.sequences.SequencesKt.filter(sequence.sequence, sequence.predicate)
                : kotlin.sequences.SequencesKt.filterNot(sequence.sequence, sequence.predicate)).iterator());
    }
}
