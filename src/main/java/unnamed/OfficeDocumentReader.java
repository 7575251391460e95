package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * An Office (zip) document opened for text extraction: its part names in archive order and the
 * text of a part, with DocumentArchive's size, count and expansion limits and the extraction check
 * run between reads. The caller closes it.
 */
public final class OfficeDocumentReader implements Closeable {
    public final DocumentArchive archive;
    public final LinkedHashSet entries;

    public OfficeDocumentReader(File file, Setup_calleridKt.DebouncedSave check) {
        this.archive = new DocumentArchive(file, check);
        this.entries = archive.entryNames;
    }

    public final String readEntryText(String name) {
        return archive.readEntryText(name);
    }

    @Override
    public final void close() throws IOException {
        archive.close();
    }
}
