/*
 * Adapts the InputStream of a ByteSource to random-access MediaDataSource reads. It tracks the
 * stream position so that a read continuing where the last one ended skips the seek.
 */
package unnamed;

import android.media.MediaDataSource;

import java.io.IOException;
import java.io.InputStream;

public final class StreamMediaDataSource extends MediaDataSource {

    public final ByteSource source;
    public long position;

    public StreamMediaDataSource(final ByteSource source) {
        super();
        this.source = source;
    }

    @Override
    public void close() { }

    @Override
    public int readAt(final long position, final byte[] buffer, final int offset,
            int size) {
        final InputStream stream = source.stream;
        int end = size;
        if (end == 0) {
            return 0;
        }
        if (position < 0) {
            return -1;
        }
        try {
            if (this.position != position) {
                // A jump at or past the end of what remains is end of stream: at position 100 with
                // 50 bytes available, a read at 150 or later returns -1.
                if (this.position >= 0 && position >= this.position + stream.available()) {
                    return -1;
                }
                final ByteSource source = this.source;
                source.seek(position);
                this.position = position;
            }
            // Requests are capped at the stream's available count, so a read can return fewer
            // bytes than asked.
            if (end > stream.available()) {
                end = stream.available();
            }
            final int count = source.read(buffer, offset, end);
            if (count >= 0) {
                this.position += count;
                return count;
            }
        } catch (final IOException ignored) {
        }

        // A failed or negative read sets position to -1, so the next call skips the end check and
        // seeks.
        this.position = -1;
        return -1;
    }

    /**
     * Returns -1 because the size of the stream is unknown.
     */
    @Override
    public long getSize() {
        return -1;
    }
}
