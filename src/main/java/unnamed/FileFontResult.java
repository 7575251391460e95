package unnamed;

/** A font family given as its font files. */
public final class FileFontResult implements FontResult {
    public final FileEntry[] entries;

    public FileFontResult(FileEntry[] entries) {
        this.entries = entries;
    }
}
