package unnamed;

import java.io.File;

/**
 * A file as a FileStorage resolved it: the backend that holds it and its path there.
 */
public final class StorageTarget {
    public final StorageBackend backend;
    public final File path;

    public StorageTarget(StorageBackend backend, File path) {
        this.backend = backend;
        this.path = path;
    }
}
