/*
 * Exposes a window of length bytes, starting at offset, inside a shared buffer. It offers a
 * bounds-checked accessor, an unchecked accessor, and a bulk copy of the window's leading bytes.
 */
package unnamed;

public final class ByteArraySlice extends LiteralBytes {

    public final int offset;
    public final int length;

    public ByteArraySlice(byte[] buffer, int offset, int length) {
        super(buffer);
        checkRange(offset, offset + length, buffer.length);
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final byte byteAt(int index) {
        int length = this.length;
        // The OR is negative if either index or length - index - 1 is negative, so one test covers
        // 0 <= index < length; with length 4, index 4 gives -1 and fails, and index -1 fails
        // through the OR.
        if (((length - (index + 1)) | index) >= 0) {
            return this.bytes[this.offset + index];
        } else {
            if (index < 0) {
                throw new ArrayIndexOutOfBoundsException(StringFormat.prefixedInt(index, "Index < 0: "));
            }
            throw new ArrayIndexOutOfBoundsException(StringFormat.prefixedPair(index, length, "Index > length: ", ", "));
        }
    }

    @Override
    public final byte byteAtUnchecked(int index) {
        return this.bytes[this.offset + index];
    }

    @Override
    public final int getOffset() {
        return this.offset;
    }

    @Override
    public final int getLength() {
        return this.length;
    }

    @Override
    public final void copyTo(int amount, byte[] into) {
        // The first amount bytes of the slice, taken from offset onward, land at the start of
        // into.
        System.arraycopy(this.bytes, this.offset, into, 0, amount);
    }
}
