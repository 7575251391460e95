package unnamed;

import android.content.Context;

/**
 * LocalDataStore's encrypted read under the name the shared-intent check uses.
 */
public final class StorageReader {
    public static final StorageReader INSTANCE = new StorageReader();

    private StorageReader() {
    }

    /** The decrypted file, or null; the same as LocalDataStore.readEncrypted. */
    public String read(Context context, String name) {
        return LocalDataStore.instance.readEncrypted(context, name);
    }
}
