package unnamed;

/** Kotlin range helpers under another name; each calls RangeUtils, ClampUtils or NumberRanges. */
public final class Range {

    /** The value, or minimum when it is below. */
    public static double coerceAtLeast(double value, double minimum) {
        return ClampUtils.coerceAtLeast(value, minimum);
    }

    /** The value clamped into [minimum, maximum]. */
    public static long coerceIn(long value, long minimum, long maximum) {
        return NumberRanges.coerceIn(value, minimum, maximum);
    }

    /** from, from + 1, ..., to - 1. */
    public static ClosedIntRange until(int from, int to) {
        return RangeUtils.until(from, to);
    }
}
