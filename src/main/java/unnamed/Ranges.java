package unnamed;

/** Kotlin until under another name; calls RangeUtils.until. */
public final class Ranges {

    public static g00 until(int from, int to) {
        return RangeUtils.until(from, to);
    }
}
