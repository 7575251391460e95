package unnamed;

import java.util.Arrays;

/**
 * Immutable byte string. Equality and hashing compare contents, so two payloads with the same
 * bytes are equal whatever array or slice holds them.
 */
public abstract class BytePayload {

    public abstract byte byteAt(int index);

    public abstract byte byteAtUnchecked(int index);

    public abstract int getLength();

    /**
     * Copies the first amount bytes to the start of into.
     */
    public abstract void copyTo(int amount, byte[] into);

    /**
     * Checks 0 <= start <= end <= size and returns end - start. For example (2, 5, 8) gives 3.
     */
    public static int checkRange(int start, int end, int size) {
        int length = end - start;
        if ((start | end | length | (size - end)) < 0) {
            if (start < 0) {
                throw new IndexOutOfBoundsException("Beginning index: " + start + " < 0");
            }
            if (end < start) {
                throw new IndexOutOfBoundsException("Beginning index larger than ending index: " + start + ", " + end);
            }
            throw new IndexOutOfBoundsException("End index: " + end + " >= " + size);
        }
        return length;
    }

    /**
     * Copies length bytes from offset, so later changes to bytes do not reach the payload.
     */
    public static LiteralBytes copyFrom(byte[] bytes, int offset, int length) {
        checkRange(offset, offset + length, bytes.length);
        return new LiteralBytes(Arrays.copyOfRange(bytes, offset, offset + length));
    }

    public final int size() {
        return getLength();
    }

    public final byte[] toByteArray() {
        byte[] copy = new byte[getLength()];
        copyTo(copy.length, copy);
        return copy;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BytePayload)) {
            return false;
        }
        BytePayload payload = (BytePayload) other;
        int length = getLength();
        if (length != payload.getLength()) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (byteAtUnchecked(i) != payload.byteAtUnchecked(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = getLength();
        for (int i = 0; i < getLength(); i++) {
            hash = hash * 31 + byteAtUnchecked(i);
        }
        return hash == 0 ? 1 : hash;
    }

    @Override
    public final String toString() {
        return "<BytePayload size=" + getLength() + ">";
    }
}
