package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Byte sink taking either an array slice or a buffer.
 */
public interface ByteWriter {
    void writeBytes(byte[] bytes, int offset, int length) throws IOException;

    void writeBuffer(ByteBuffer byteBuffer) throws IOException;
}
