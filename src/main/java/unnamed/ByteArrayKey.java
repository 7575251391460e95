/*
 * Wraps a byte array so it can serve as a hash key compared by content. The hash is computed once
 * at construction and the array is stored without copying, so the array must not change
 * afterwards.
 */
package unnamed;

import java.util.Arrays;

public final class ByteArrayKey {
    public final byte[] bytes;
    public final int hash;

    public ByteArrayKey(byte[] bytes) {
        this.bytes = bytes;
        this.hash = Arrays.hashCode(bytes);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ByteArrayKey)) {
            return false;
        }
        ByteArrayKey other = (ByteArrayKey) o;
        // Differing cached hashes prove the contents differ, which skips the element-by-element
        // comparison.
        if (this.hash != other.hash) {
            return false;
        }
        if (!Arrays.equals(this.bytes, other.bytes)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }
}
