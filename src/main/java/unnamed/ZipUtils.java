package unnamed;

import java.nio.ByteBuffer;

/**
 * ZIP End of Central Directory helpers.
 */
public final class ZipUtils {
    private ZipUtils() {
    }

    /**
     * Writes offset as the EOCD's "offset of the start of the central directory" (unsigned 32-bit
     * little-endian at 16 bytes after the record's start, the buffer's position). An offset that
     * does not fit 32 bits throws IllegalArgumentException.
     */
    public static void writeSize(ByteBuffer eocd, long offset) {
        if (offset < 0L || offset > 0xFFFFFFFFL) {
            throw new IllegalArgumentException("Central directory offset out of range: " + offset);
        }
        eocd.putInt(eocd.position() + 16, (int) offset);
    }
}
