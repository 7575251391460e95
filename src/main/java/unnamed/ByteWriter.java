package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Byte sink taking either an array slice or a buffer; buffer() exposes the backing array, of which
 * the first size() bytes are written.
 */
public class ByteWriter extends ByteArrayOutputStream {
    public void writeBytes(byte[] bytes, int offset, int length) {
        write(bytes, offset, length);
    }

    public void writeBuffer(ByteBuffer byteBuffer) {
        byte[] bytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(bytes);
        write(bytes, 0, bytes.length);
    }

    public final byte[] buffer() {
        return this.buf;
    }
}
