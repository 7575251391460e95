package unnamed;

/**
 * Builds int ranges (Kotlin until).
 */
public final class IntRanges {
    private IntRanges() {
    }

    /** from, from + 1, ..., to - 1; empty when to <= from. */
    public static IntSpan until(int from, int to) {
        return to <= Integer.MIN_VALUE ? new IntSpan(1, 0) : new IntSpan(from, to - 1);
    }
}
