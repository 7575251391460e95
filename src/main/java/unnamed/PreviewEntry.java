package unnamed;

import java.io.File;

/**
 * A prepared business library file kept under its handle in SharedFileManager.sharedFiles: the
 * file, its sanitized name, MIME type, purpose ("preview" or "share"), the business requirement it
 * was made under and its deadline (elapsedRealtime, renewable). displayName is the name and scope
 * the requirement, under the names some callers use.
 */
public final class PreviewEntry {
    public final File file;
    public final String name;
    public final String displayName;
    public final String mimeType;
    public final String purpose;
    public final FenceScopeKey requirement;
    public final FenceScopeKey scope;
    public long expiresAt;

    public PreviewEntry(File file, String name, String mimeType, String purpose, FenceScopeKey requirement, long expiresAt) {
        this.file = file;
        this.name = name;
        this.displayName = name;
        this.mimeType = mimeType;
        this.purpose = purpose;
        this.requirement = requirement;
        this.scope = requirement;
        this.expiresAt = expiresAt;
    }
}
