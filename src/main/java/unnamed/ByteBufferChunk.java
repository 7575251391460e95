/*
 * Bundles a ByteBuffer with an int size and a long offset; the constructor takes the offset first.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class ByteBufferChunk {
    public final ByteBuffer buffer;
    public final int size;
    public final long offset;

    public ByteBufferChunk(long j, ByteBuffer byteBuffer, int i) {
        this.buffer = byteBuffer;
        this.size = i;
        this.offset = j;
    }
}
