package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Bytes that can be read at any offset, such as a section of an APK that is being digested.
 */
public interface DataSource {
    /** The number of bytes. */
    long getSize();

    /**
     * Puts the size bytes at [offset, offset + size) into dest at its position, advancing it.
     * A range outside the source throws IndexOutOfBoundsException.
     */
    void read(long offset, ByteBuffer dest, int size) throws IOException;
}
