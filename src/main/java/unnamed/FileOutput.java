package unnamed;

import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Output to a file that keeps the file stream, so a writer can sync it to disk; with syncOnClose
 * close() syncs first.
 */
public final class FileOutput extends FilterOutputStream {
    public final FileOutputStream stream;
    public final boolean syncOnClose;

    public FileOutput(FileOutputStream stream, boolean syncOnClose) {
        super(stream);
        this.stream = stream;
        this.syncOnClose = syncOnClose;
    }

    @Override
    public final void write(byte[] bytes, int offset, int length) throws IOException {
        this.stream.write(bytes, offset, length);
    }

    @Override
    public final void close() throws IOException {
        try {
            if (this.syncOnClose) {
                flush();
                this.stream.getFD().sync();
            }
        } finally {
            super.close();
        }
    }
}
