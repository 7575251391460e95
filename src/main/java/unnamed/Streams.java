package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens resolved files for reading; a missing file throws FileNotFoundException.
 */
public final class Streams {

    public static InputStream openStream(StorageTarget target) throws IOException {
        return target.backend.openInput(target.path);
    }
}
