/*
 * Opens a ZIP-based document and bounds it before anything is read: the file size, the entry count
 * and unique entry names. readEntryText inflates one named entry into memory and decodes it as
 * strict text. It enforces a per-entry cap, and a running total across all calls on the same
 * archive. The limiter is checked before each read, so an inactive task stops extraction. The
 * caller owns the open ZipFile and must call close.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class DocumentArchive
implements AutoCloseable {
    public final CallerCardSaveTask limiter;
    public final LinkedHashSet entryNames;
    public final ZipFile zipFile;
    /**
     * Running count of decompressed bytes across every readEntryText call on this archive. It is
     * never reset, so several medium entries can exhaust it together.
     */
    public int expandedBytes;

    public DocumentArchive(File aFile, CallerCardSaveTask limiter) {
        try {
            this.limiter = limiter;
            zipFile = new ZipFile(aFile);
            try {
                long length = aFile.length();
                int n = zipFile.size();
                // Accepts files of 1 to 20,971,520 bytes with at most 4,096 entries. An empty file
                // or a 4,097th entry rejects the archive.
                if (!(1L <= length && length < 20_971_521L) || n > 4_096) throw new IllegalArgumentException("document_archive_limit");
                LinkedHashSet linkedHashSet = new LinkedHashSet();
                Enumeration enumeration = zipFile.entries();
                enumeration.getClass();
                for (Iterator iterator = Sequences.asIterable(new EnumerationSequence(enumeration)).iterator(); iterator.hasNext();) {
                    ZipEntry entry = (ZipEntry) iterator.next();
                    // add returns false for a name already seen, so any repeated entry name
                    // rejects the whole archive.
                    if (linkedHashSet.add(entry.getName())) continue;
                    throw new IllegalArgumentException("duplicate_document_part");
                }
                this.entryNames = linkedHashSet;
            }
            catch (Exception exception) {
                // The zip is closed here because a failed constructor never hands the object to a
                // caller who could close it.
                zipFile.close();
                throw exception;
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as IOException propagate unchanged, without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    public final String readEntryText(String entryName) {
        try {
            entryName.getClass();
            CallerCardSaveTask limiter = this.limiter;
            limiter.ensureActive();
            // Once an earlier call has pushed the total past 8,388,608 bytes, every later read
            // fails before any entry is opened.
            if (this.expandedBytes > 8_388_608) {
                MethodCallHandler.throwIllegalArgumentMessage("document_expansion_limit");
                return null;
            }
            ZipFile zipFile = this.zipFile;
            ZipEntry zipEntry = zipFile.getEntry(entryName);
            if (zipEntry == null) {
                MethodCallHandler.throwIllegalArgumentMessage("missing_document_part");
                return null;
            }
            if (zipEntry.isDirectory()) {
                MethodCallHandler.throwIllegalArgumentMessage("document_part_limit");
                return null;
            }
            long size = zipEntry.getSize();
            // getSize returns -1 when the size is unknown, and that is allowed here; the read loop
            // enforces the real limit. Declared sizes up to 2,097,152 pass.
            if (!(-1L <= size && size < 2_097_153L)) {
                MethodCallHandler.throwIllegalArgumentMessage("document_part_limit");
                return null;
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            InputStream input = zipFile.getInputStream(zipEntry);
            try {
                byte[] buffer = new byte[8192];
                while (true) {
                    limiter.ensureActive();
                    if (this.expandedBytes > 8_388_608) throw new IllegalArgumentException("document_expansion_limit");
                    // The request is capped so the total can pass the limit by at most one byte.
                    // For example, with 8,388,600 bytes already counted, at most 9 more are read,
                    // which reaches 8,388,609 and trips the check below.
                    int read = input.read(buffer, 0, Math.min(buffer.length, 8_388_609 - this.expandedBytes));
                    if (read < 0) break;
                    this.expandedBytes += read;
                    // The per-entry cap of 2,097,152 bytes is applied to the bytes actually
                    // inflated, because the declared size may be -1.
                    if (output.size() + read > 2_097_152) throw new IllegalArgumentException("document_expansion_limit");
                    if (this.expandedBytes > 8_388_608) throw new IllegalArgumentException("document_expansion_limit");
                    output.write(buffer, 0, read);
                }
            }
            catch (Throwable error) {
                try {
                    throw error;
                } finally {
                    MapUtils.closeFinally(input, error);
                }
            }
            input.close();
            // REPORT makes invalid byte sequences throw a CharacterCodingException instead of
            // being replaced silently.
            String text = Charsets.DOCUMENT_TEXT.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(output.toByteArray())).toString();
            text.getClass();
            return text;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

	@Override
    public final void close() throws IOException {
        this.zipFile.close();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
