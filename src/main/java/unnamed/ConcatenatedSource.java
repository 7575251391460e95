/*
 * Presents several DataSources as one continuous byte range. The constructor sums their sizes
 * once, and read maps a combined offset onto the sources in turn, reading each overlapping part
 * into dest.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The given sources one after another as one DataSource.
 */
public final class ConcatenatedSource implements DataSource {
    public final DataSource[] sources;
    public final long totalSize;

    public ConcatenatedSource(DataSource[] sources) {
        this.sources = sources;
        long total = 0L;
        for (DataSource source : sources) {
            total += source.getSize();
        }
        this.totalSize = total;
    }

    @Override
    public long getSize() {
        return totalSize;
    }

    /** A read spanning several sources takes each part from the source that holds it. */
    @Override
    public void read(long offset, ByteBuffer dest, int size) throws IOException {
        // A read past the combined end is refused before any source is read.
        if (offset < 0 || size < 0 || offset + size > totalSize) {
            throw new IndexOutOfBoundsException("offset: " + offset + ", size: " + size + ", source size: " + totalSize);
        }
        long start = 0L;
        for (DataSource source : sources) {
            // Stops as soon as every requested byte has been read, so the later sources are
            // skipped.
            if (size == 0) {
                return;
            }
            long sourceSize = source.getSize();
            // Example: sources of sizes 4 and 6, offset 3, size 5. The first source gives 1 byte
            // at inner offset 3, then the second gives 4 bytes from inner offset 0.
            if (offset < start + sourceSize) {
                long inner = offset - start;
                int part = (int) Math.min(size, sourceSize - inner);
                source.read(inner, dest, part);
                offset += part;
                size -= part;
            }
            start += sourceSize;
        }
    }
}
