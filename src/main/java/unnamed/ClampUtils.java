package unnamed;

import kotlin.ranges.RangesKt;

/** Kotlin range clamps (RangesKt) for samples. */
public final class ClampUtils {

    /** The value, or minimum when it is below. */
    public static double coerceAtLeast(double value, double minimum) {
        return RangesKt.coerceAtLeast(value, minimum);
    }

    /** The value clamped into [minimum, maximum]. */
    public static int clamp(int value, int minimum, int maximum) {
        return RangeUtils.coerceIn(value, minimum, maximum);
    }
}
