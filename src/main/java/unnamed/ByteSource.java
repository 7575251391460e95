package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * A seekable view of a stream for StreamMediaDataSource. The stream must support mark/reset; it is
 * marked at its start, so a seek backwards resets and skips forward again. position is the offset
 * of the next byte.
 */
public final class ByteSource {
    public final InputStream stream;
    public long position;

    public ByteSource(InputStream stream) {
        this.stream = stream;
        stream.mark(Integer.MAX_VALUE);
    }

    /**
     * Moves to the given offset; seeking past the end throws.
     */
    public final void seek(long target) throws IOException {
        if (target < position) {
            stream.reset();
            stream.mark(Integer.MAX_VALUE);
            position = 0;
        }
        while (position < target) {
            long skipped = stream.skip(target - position);
            if (skipped <= 0) {
                throw new IOException("Seek past the end of the stream.");
            }
            position += skipped;
        }
    }

    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int count = stream.read(buffer, offset, length);
        if (count > 0) {
            position += count;
        }
        return count;
    }
}
