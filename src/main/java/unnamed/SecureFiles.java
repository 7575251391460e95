package unnamed;

import android.content.Context;

/**
 * LocalDataStore's encrypted read under the name the live voice call uses.
 */
public final class SecureFiles {
    public static final SecureFiles INSTANCE = new SecureFiles();

    private SecureFiles() {
    }

    /** The decrypted file, or null; the same as LocalDataStore.readEncrypted. */
    public String read(Context context, String name) {
        return LocalDataStore.instance.readEncrypted(context, name);
    }
}
