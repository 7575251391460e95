package unnamed;

/**
 * A name some callers cast a range's iterator to; the same iterator as IntRangeIterator.
 */
public class IntSpanIterator extends IntIterator {
    public IntSpanIterator(int first, int last, int step) {
        super(first, last, step);
    }
}
