package unnamed;

/**
 * Kotlin IntProgressionIterator under another name; the same iterator as IntRangeIterator,
 * whose field g tells whether a value is left.
 */
public final class ProgressionIterator extends RangeIterator {

    public ProgressionIterator(int first, int last, int step) {
        super(first, last, step);
    }
}
