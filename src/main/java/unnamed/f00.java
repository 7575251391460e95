package unnamed;

/**
 * Kotlin IntProgressionIterator under its obfuscated name; the same iterator as IntRangeIterator,
 * whose field g tells whether a value is left.
 */
public final class f00 extends RangeIterator {

    public f00(int first, int last, int step) {
        super(first, last, step);
    }
}
