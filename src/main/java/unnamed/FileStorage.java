package unnamed;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * Resolves store URIs to files. Only "file" URIs are served, by the local backend.
 */
public final class FileStorage {
    public final StorageBackend local = new StorageBackend();

    public final StorageTarget resolve(Uri uri) throws IOException {
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null) {
            throw new IOException("No storage backend for " + uri);
        }
        return new StorageTarget(this.local, new File(uri.getPath()));
    }
}
