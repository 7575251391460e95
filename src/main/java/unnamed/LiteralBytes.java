package unnamed;

/**
 * Byte string over a whole array that no one else changes.
 */
public class LiteralBytes extends LeafBytes {
    public final byte[] bytes;

    public LiteralBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public byte byteAt(int index) {
        return this.bytes[index];
    }

    @Override
    public byte byteAtUnchecked(int index) {
        return this.bytes[index];
    }

    /**
     * Where the payload starts in bytes.
     */
    public int getOffset() {
        return 0;
    }

    @Override
    public int getLength() {
        return this.bytes.length;
    }

    @Override
    public void copyTo(int amount, byte[] into) {
        System.arraycopy(this.bytes, 0, into, 0, amount);
    }
}
