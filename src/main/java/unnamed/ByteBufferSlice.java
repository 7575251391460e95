/*
 * Keeps a view of a ByteBuffer that starts at the buffer's position at the moment of construction.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class ByteBufferSlice {

    public final ByteBuffer slice;

    public ByteBufferSlice(ByteBuffer byteBuffer) {
        this.slice = byteBuffer.slice();
    }
}
