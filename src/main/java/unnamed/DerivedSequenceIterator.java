package unnamed;

/**
 * Name some callers use for FilteredIterator.
 */
public final class DerivedSequenceIterator extends FilteredIterator {
    public DerivedSequenceIterator(DerivedSequence sequence) {
        super(sequence);
    }
}
