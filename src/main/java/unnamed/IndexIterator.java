package unnamed;

/**
 * A name some callers cast a range's iterator to; the same iterator as IntRangeIterator.
 */
public class IndexIterator extends IntRangeIterator {
    public IndexIterator(int first, int last, int step) {
        super(first, last, step);
    }
}
