package unnamed;

import java.nio.ByteBuffer;

/**
 * A DataSource over the remaining bytes of a buffer (from its position to its limit). With slice,
 * it keeps its own view of them, so the caller's position and limit may change afterwards.
 */
public final class ByteBufferSource implements DataSource {
    public final ByteBuffer buffer;
    public final int size;

    public ByteBufferSource(ByteBuffer buffer, boolean slice) {
        this.buffer = slice ? buffer.slice() : buffer;
        this.size = this.buffer.remaining();
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public void read(long offset, ByteBuffer dest, int size) {
        if (offset < 0 || size < 0 || offset + size > this.size) {
            throw new IndexOutOfBoundsException("offset: " + offset + ", size: " + size + ", source size: " + this.size);
        }
        // a view of the range, so reads from several threads do not share a position
        dest.put(ApkDigester.sliceBuffer(buffer.position() + (int) offset, buffer, buffer.position() + (int) offset + size));
    }
}
