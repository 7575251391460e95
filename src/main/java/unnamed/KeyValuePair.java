/*
 * A pair of two final references, either of which may be null, with equality, hashing and printing
 * all based on both parts.
 */
package unnamed;

/**
 * Two values held together (Kotlin Pair). Equal when both parts are equal; printed as
 * "(first, second)".
 */
public class KeyValuePair {
    public final Object first;
    public final Object second;

    public KeyValuePair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final Object first() {
        return first;
    }

    public final Object second() {
        return second;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // A null or any non-pair object is unequal.
        if (!(other instanceof KeyValuePair)) return false;
        KeyValuePair pair = (KeyValuePair) other;
        return java.util.Objects.equals(first, pair.first) && java.util.Objects.equals(second, pair.second);
    }

    @Override
    public final int hashCode() {
        // Null parts hash as 0, so first null and second with hash 5 gives 0 * 31 + 5 = 5; equal
        // pairs get equal hashes.
        return java.util.Objects.hashCode(first) * 31 + java.util.Objects.hashCode(second);
    }

    @Override
    public final String toString() {
        return "(" + first + ", " + second + ")";
    }
}
