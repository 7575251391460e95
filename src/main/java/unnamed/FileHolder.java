/*
 * Pairs an open input stream with the ListConverter meant for it. get() hands the stream to
 * converter.convert, and close() closes only the stream.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * An opened file: get() converts its stream, close() closes it.
 */
public final class FileHolder implements Closeable {
    public final InputStream stream;
    public final ListConverter converter;

    public FileHolder(InputStream stream, ListConverter converter) {
        this.stream = stream;
        this.converter = converter;
    }

    /**
     * Call this before close(), because convert is given the same stream that close() shuts.
     */
    public final Object get() {
        return this.converter.convert(this.stream);
    }

    @Override
    public final void close() throws IOException {
        this.stream.close();
    }
}
