package unnamed;

/**
 * A name some callers cast a range's iterator to; the same iterator as IntRangeIterator.
 */
public class IntIterator extends IndexRangeIterator {
    public IntIterator(int first, int last, int step) {
        super(first, last, step);
    }
}
