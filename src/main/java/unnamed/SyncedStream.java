package unnamed;

import java.io.OutputStream;

/**
 * Monitor of a file opened by CodedWriter.openOutput (kind 21): it records the file (fileOutput)
 * and the stream handed out (outputStream); syncOnClose makes closing that stream sync the file.
 */
public final class SyncedStream {
    public final int kind;
    public final boolean syncOnClose;
    public FileOutput fileOutput;
    public OutputStream outputStream;

    public SyncedStream(int kind, boolean syncOnClose) {
        this.kind = kind;
        this.syncOnClose = syncOnClose;
    }
}
