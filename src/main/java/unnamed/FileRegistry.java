package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The owner scope of each library file by name; the same map as AudioPreparer.fileOwners, so a
 * deleted file's owner record goes with it.
 */
public final class FileRegistry {
    public static final ConcurrentHashMap entries = AudioPreparer.fileOwners;

    private FileRegistry() {
    }
}
