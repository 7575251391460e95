package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds output for writers. Unknown fields write to output as a CodedOutput; a file store sets
 * output to the SyncedStream monitors that openOutput hands the opened file to.
 */
public final class CodedWriter {
    public Object output;

    public CodedWriter() {
    }

    public CodedWriter(CodedOutput output) {
        this.output = output;
    }

    /**
     * Opens target for writing and records the file and the returned stream in every monitor, so
     * the caller can flush and sync the file after writing.
     */
    public final Object openOutput(StorageTarget target) throws IOException {
        FileOutputStream fileStream = target.backend.openOutput(target.path);
        OutputStream stream = fileStream;
        if (this.output != null) {
            for (SyncedStream monitor : (SyncedStream[]) this.output) {
                FileOutput fileOutput = new FileOutput(fileStream, monitor.syncOnClose);
                monitor.fileOutput = fileOutput;
                monitor.outputStream = fileOutput;
                stream = fileOutput;
            }
        }
        return stream;
    }
}
