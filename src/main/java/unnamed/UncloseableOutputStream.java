package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stream the preference serializer writes a store file through. close() only flushes: the store
 * syncs and closes the file itself once the serializer is done.
 */
public final class UncloseableOutputStream extends OutputStream {
    public final OutputStream fileStream;

    public UncloseableOutputStream(OutputStream fileStream) {
        this.fileStream = fileStream;
    }

    @Override
    public final void write(int value) throws IOException {
        this.fileStream.write(value);
    }

    @Override
    public final void write(byte[] bytes, int offset, int length) throws IOException {
        this.fileStream.write(bytes, offset, length);
    }

    @Override
    public final void flush() throws IOException {
        this.fileStream.flush();
    }

    @Override
    public final void close() throws IOException {
        this.fileStream.flush();
    }
}
