package unnamed;

import java.util.Objects;

/**
 * What a document provider reports for a picked file: sanitized name, MIME type, and size and
 * modification time when known (null otherwise). mime is the same value as mimeType. Two values
 * are equal when all four parts are, which is how a file is found unchanged after a copy.
 */
public final class FileMeta {
    public final String name;
    public final String mimeType;
    public final String mime;
    public final Long size;
    public final Long modifiedAt;

    public FileMeta(String name, String mimeType, Long size, Long modifiedAt) {
        this.name = name;
        this.mimeType = mimeType;
        this.mime = mimeType;
        this.size = size;
        this.modifiedAt = modifiedAt;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FileMeta)) {
            return false;
        }
        FileMeta meta = (FileMeta) other;
        return Objects.equals(name, meta.name) && Objects.equals(mimeType, meta.mimeType)
                && Objects.equals(size, meta.size) && Objects.equals(modifiedAt, meta.modifiedAt);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, mimeType, size, modifiedAt);
    }

    @Override
    public String toString() {
        return "FileMeta(name=" + name + ", mimeType=" + mimeType + ", size=" + size + ", modifiedAt=" + modifiedAt + ")";
    }
}
