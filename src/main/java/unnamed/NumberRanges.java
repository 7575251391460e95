package unnamed;

/** Kotlin coerceIn for longs; calls RangeUtils.clamp. */
public final class NumberRanges {

    /** The value clamped into [minimum, maximum]; throws when minimum > maximum. */
    public static long coerceIn(long value, long minimum, long maximum) {
        return RangeUtils.clamp(value, minimum, maximum);
    }
}
