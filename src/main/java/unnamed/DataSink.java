package unnamed;

import java.nio.ByteBuffer;

/**
 * Where digested bytes go. Kind 3, the one ApkDigester uses for a level of its hash tree, appends
 * them to a buffer at its position; more bytes than the buffer has room for throw
 * BufferOverflowException.
 */
public final class DataSink {
    public final int kind;
    public final ByteBuffer buffer;

    public DataSink(int kind, ByteBuffer buffer) {
        this.kind = kind;
        this.buffer = buffer;
    }

    public void consume(byte[] bytes, int offset, int length) {
        buffer.put(bytes, offset, length);
    }
}
