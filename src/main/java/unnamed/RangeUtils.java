package unnamed;

import kotlin.ranges.RangesKt;
import kotlin.text.CharsKt;

/**
 * Kotlin range and char helpers (RangesKt, CharsKt): until and its other names, coerceIn, and
 * two char tests.
 */
public class RangeUtils {

    protected RangeUtils() {
    }

    /** from, from + 1, ..., to - 1 (Kotlin until); empty when to <= from. */
    public static ClosedIntRange until(int from, int to) {
        kotlin.ranges.IntRange range = RangesKt.until(from, to);
        return new ClosedIntRange(range.getFirst(), range.getLast());
    }

    /** Same as until. */
    public static ClosedIntRange range(int from, int to) {
        return until(from, to);
    }

    /** Same as until. */
    public static ClosedIntRange rangeOf(int from, int to) {
        return until(from, to);
    }

    /** Same as until. */
    public static ClosedIntRange indexRange(int from, int to) {
        return until(from, to);
    }

    /** The value clamped into [minimum, maximum]; throws when minimum > maximum. */
    public static int coerceIn(int value, int minimum, int maximum) {
        return RangesKt.coerceIn(value, minimum, maximum);
    }

    /** Same as coerceIn. */
    public static int clamp(int value, int minimum, int maximum) {
        return RangesKt.coerceIn(value, minimum, maximum);
    }

    /** Same as coerceIn. */
    public static long clamp(long value, long minimum, long maximum) {
        return RangesKt.coerceIn(value, minimum, maximum);
    }

    /** True for a whitespace char (Kotlin isWhitespace), which tokens may not contain. */
    public static boolean isWhitespace(char c) {
        return CharsKt.isWhitespace(c);
    }

    /** Char equality, optionally ignoring case (Kotlin Char.equals). */
    public static boolean charEquals(char first, char second, boolean ignoreCase) {
        return CharsKt.equals(first, second, ignoreCase);
    }
}
