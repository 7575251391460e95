package unnamed;

/** A name some callers cast a range's iterator to; the same iterator as IntRangeIterator. */
public class RangeIterator extends IntSpanIterator {

    public RangeIterator(int first, int last, int step) {
        super(first, last, step);
    }
}
