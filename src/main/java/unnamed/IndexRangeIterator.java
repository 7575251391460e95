package unnamed;

/**
 * A name some callers cast a range's iterator to; the same iterator as IntRangeIterator.
 */
public class IndexRangeIterator extends IndexIterator {
    public IndexRangeIterator(int first, int last, int step) {
        super(first, last, step);
    }
}
