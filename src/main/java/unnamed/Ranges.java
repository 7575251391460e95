package unnamed;

/** Kotlin until under another name; calls RangeUtils.until. */
public final class Ranges {

    public static ClosedIntRange until(int from, int to) {
        return RangeUtils.until(from, to);
    }
}
