package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LocalDataStore under the name backup, reset and import code uses: every member passes to the
 * LocalDataStore of the same meaning, so reads and writes share its one lock and key.
 */
public final class BackupUtils {
    public static final BackupUtils INSTANCE = new BackupUtils();
    /** Same object as INSTANCE. */
    public static final BackupUtils instance = INSTANCE;

    private BackupUtils() {
    }

    public String readEncrypted(Context context, String name) {
        return LocalDataStore.instance.readEncrypted(context, name);
    }

    public void writeEncrypted(Context context, String text, String name) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        LocalDataStore.instance.writeEncrypted(context, text, name);
    }

    /** The decrypted crm.bin, or null. */
    public static String readState(BackupUtils store, Context context) {
        return LocalDataStore.readCrmData(LocalDataStore.instance, context);
    }

    public static void writeCrmData(Context context, String json) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        LocalDataStore.saveCrmData(context, json);
    }

    /** True while the app lock is on (or its setting cannot be read). */
    public boolean isLocked(Context context) {
        return LocalDataStore.instance.isAppLockEnabled(context);
    }

    /** A bare library file name inside files/media; the same as LocalDataStore.libraryFile. */
    public static File libraryFile(Context context, String name) {
        return LocalDataStore.libraryFile(context, name);
    }

    /** Same as libraryFile. */
    public static File file(Context context, String name) {
        return LocalDataStore.libraryFile(context, name);
    }

    /** Same as libraryFile; a path stored in a record that is not a bare library name throws. */
    public static File resolveFile(Context context, String path) {
        return LocalDataStore.libraryFile(context, path);
    }

    /** A UUID-prefixed, sanitized file name; the same as LocalDataStore.uniqueFileName. */
    public static String uniqueName(String name) {
        return LocalDataStore.uniqueFileName(name);
    }

    /** Checks a backup state document; the same as LocalDataStore.parseBackup. */
    public static JSONObject validate(String json) throws JSONException {
        return LocalDataStore.parseBackup(json);
    }
}
