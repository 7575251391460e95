/*
 * Wraps java.io file operations for a FileStorage, turning the false results of renameTo and
 * delete into an IOException so no failure passes silently.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Local file system backend of a FileStorage. Opening for output creates missing parent
 * directories.
 */
public final class StorageBackend {

    public final boolean exists(File path) {
        return path.exists();
    }

    public final void rename(File from, File to) throws IOException {
        if (!from.renameTo(to)) {
            throw new IOException("Unable to rename " + from + " to " + to);
        }
    }

    public final void delete(File path) throws IOException {
        // File.delete also returns false for a missing path, so deleting one throws.
        if (!path.delete()) {
            throw new IOException("Unable to delete " + path);
        }
    }

    public final FileInputStream openInput(File path) throws FileNotFoundException {
        return new FileInputStream(path);
    }

    public final FileOutputStream openOutput(File path) throws IOException {
        File parent = path.getParentFile();
        // An existing parent directory is left alone, while a parent that exists as a plain file
        // makes mkdirs fail.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Unable to create " + parent);
        }
        return new FileOutputStream(path);
    }
}
