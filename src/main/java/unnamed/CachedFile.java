package unnamed;

import android.net.Uri;

/**
 * A device-folder search hit kept under its handle in AttachmentImports.releasedFiles until
 * expiresAt (elapsedRealtime): the session scope it was found under, the folder source id, the
 * document Uri and the metadata the search saw.
 */
public final class CachedFile {
    public final FileSelectionScope scope;
    public final String sourceId;
    public final Uri uri;
    public final FileMeta meta;
    public final long expiresAt;

    public CachedFile(FileSelectionScope scope, String sourceId, Uri uri, FileMeta meta, long expiresAt) {
        this.scope = scope;
        this.sourceId = sourceId;
        this.uri = uri;
        this.meta = meta;
        this.expiresAt = expiresAt;
    }
}
