/*
 * Keeps the app's local data as AES-GCM encrypted files in the app files directory, and handles
 * the media library, restore cleanup and backup checks around them. writeEncrypted and
 * readEncrypted share one AndroidKeyStore key, which getOrCreateKey creates on first use. Writes
 * go through AtomicFile, so a reader sees either the old file or the new one. libraryFile confines
 * media names to files/media, restorePending deletes restored media that the data no longer
 * references, and parseBackup and deriveKey check a backup's JSON and turn its password into an
 * AES key. restoreAndLoad runs the cleanup steps in order and then returns the decrypted crm.bin.
 */
package unnamed;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocalDataStore {
    /**
     * Alias under which the AES key lives in AndroidKeyStore; after a change, files written under
     * the old alias cannot be decrypted, because getOrCreateKey would generate a fresh key.
     */
    private static final String keyAlias = "belnolia.crm.local.v1";
    public static final SecureRandom secureRandom = new SecureRandom();
    public static final LocalDataStore instance = new LocalDataStore();
    /** Same object as instance. */
    public static final LocalDataStore INSTANCE = instance;
    /**
     * Monitor for restorePending, guarding pendingRestoreFile.
     */
    public static final Object lock = new Object();
    /**
     * While this is non-null, restorePending with skipWhenPending true does nothing;
     * restorePending clears it before reconciling.
     */
    public static String pendingRestoreFile;

    public static File mediaDir(Context context) {
        context.getClass();
        File file = new File(context.getFilesDir(), "media");
        file.mkdirs();
        return file;
    }

    public static File libraryFile(Context context, String str) {
        try {
            context.getClass();
            str.getClass();
            // The name must be non-blank, shorter than 255 characters, its own final path element,
            // free of backslashes and not "." or ".."; for example "photos/a.jpg" fails because
            // getName gives "a.jpg".
            if (KotlinTextUtils.isNullOrBlank(str) || str.length() >= 255 || !str.equals(new File(str).getName()) || KotlinTextUtils.containsChar(str, '\\') || str.equals(".") || str.equals("..")) {
                MethodCallHandler.throwIllegalArgumentMessage("Invalid library file name.");
                return null;
            }
            File canonicalFile = mediaDir(context).getCanonicalFile();
            // Comparing canonical paths catches names that still leave the directory once
            // resolved, such as through a symbolic link; the file must sit directly in
            // files/media.
            File canonicalFile2 = new File(canonicalFile, str).getCanonicalFile();
            if (Equality.equal(canonicalFile2.getParentFile(), canonicalFile)) {
                return canonicalFile2;
            }
            MethodCallHandler.throwIllegalArgumentMessage("Invalid library file path.");
            return null;
        } catch (Throwable t) {
            // Checked exceptions, such as an IOException from getCanonicalFile, leave this method
            // unchecked.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Synchronized on the instance so two callers cannot both find no key and each generate one.
     */
    public final synchronized SecretKey getOrCreateKey() throws IOException, InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        SecretKey secretKey = null;
        // Loading with null parameters opens the AndroidKeyStore provider; an entry under the
        // alias that is not a SecretKey counts as absent.
        keyStore.load(null);
        Key key = keyStore.getKey(keyAlias, null);
        if (key instanceof SecretKey) {
            secretKey = (SecretKey) key;
        }
        if (secretKey != null) {
            return secretKey;
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // Purpose 3 is encrypt plus decrypt (1 | 2); the key is AES-256 for GCM without padding,
        // matching the "AES/GCM/NoPadding" cipher used by reads and writes.
        keyGenerator.init(new KeyGenParameterSpec.Builder(keyAlias, 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build());
        SecretKey generateKey = keyGenerator.generateKey();
        generateKey.getClass();
        return generateKey;
    }

    public final String readEncrypted(Context context, String str) {
        try {
            synchronized (this) {
                context.getClass();
                AtomicFile file = new AtomicFile(new File(context.getFilesDir(), str));
                // AtomicFile keeps a ".bak" copy during a write and openRead restores from it, so
                // either file counts as present; when neither exists the method returns null.
                if (file.getBaseFile().exists() || new File(file.getBaseFile().getPath() + ".bak").exists()) {
                    FileInputStream openRead = file.openRead();
                    byte[] readFully;
                    try {
                        openRead.getClass();
                        readFully = Pairs.readBytes(openRead);
                    } catch (Throwable t) {
                        try {
                            throw t;
                        } finally {
                            // On a read failure the stream is closed and the original exception is
                            // kept.
                            CloseableUtils.closeFinally(openRead, t);
                        }
                    }
                    openRead.close();
                    // Layout: format byte 1, 12-byte IV, then the GCM ciphertext.
                    if (readFully.length < 29 || readFully[0] != 1) {
                        throw new IllegalArgumentException("The local data file is not a supported format.");
                    }
                    // The 29-byte minimum above is 1 + 12 + 16: the format byte, the IV and the
                    // 128-bit tag that even an empty text carries.
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    // Mode 2 is DECRYPT_MODE; a wrong key or altered bytes fail the GCM tag check
                    // in doFinal, and the error surfaces as an unchecked throw from this method.
                    cipher.init(2, instance.getOrCreateKey(), new GCMParameterSpec(128, ArrayCopies.copyOfRange(readFully, 1, 13)));
                    byte[] doFinal = cipher.doFinal(ArrayCopies.copyOfRange(readFully, 13, readFully.length));
                    doFinal.getClass();
                    return new String(doFinal, Charsets.UTF_8);
                }
            }
            return null;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * The arguments are the context, the plain text, then the file name, unlike readEncrypted,
     * which takes the file name second.
     */
    public final synchronized void writeEncrypted(Context context, String str, String str2) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        context.getClass();
        str.getClass();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Mode 1 is ENCRYPT_MODE; without parameters the keystore picks a fresh random IV for each
        // write, which getIV returns and which readEncrypted expects to be 12 bytes.
        cipher.init(1, instance.getOrCreateKey());
        byte[] bytes = str.getBytes(Charsets.UTF_8);
        bytes.getClass();
        byte[] doFinal = cipher.doFinal(bytes);
        AtomicFile atomicFile = new AtomicFile(new File(context.getFilesDir(), str2));
        FileOutputStream startWrite = atomicFile.startWrite();
        try {
            startWrite.write(new byte[]{1});
            startWrite.write(cipher.getIV());
            startWrite.write(doFinal);
            // finishWrite commits the new file in one step; on failure failWrite drops the partial
            // file and the previous contents stay.
            atomicFile.finishWrite(startWrite);
        } catch (Exception e) {
            atomicFile.failWrite(startWrite);
            throw e;
        }
    }

    public static String readCrmData(LocalDataStore localDataStore, Context context) {
        return localDataStore.readEncrypted(context, "crm.bin");
    }

    public final boolean isAppLockEnabled(Context context) {
        context.getClass();
        try {
            String crmData = readEncrypted(context, "crm.bin");
            // A missing file or a missing settings object means the lock is off.
            JSONObject optJSONObject = new JSONObject(crmData == null ? "{}" : crmData).optJSONObject("settings");
            return optJSONObject != null && optJSONObject.optBoolean("appLock", false);
        } catch (Exception unused) {
        }
        // Any failure to read, decrypt or parse reports the lock as enabled.
        return true;
    }

    public static void saveCrmData(Context context, String str) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        instance.writeEncrypted(context, str, "crm.bin");
    }

    public final String restoreAndLoad(Context context) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        context.getClass();
        // Pending restore cleanup runs first, but is skipped while pendingRestoreFile is set;
        // crm.bin is read only after migration and cleanup have run.
        restorePending(context, true);
        LegacyMigration.migrate(context);
        TaskRunner taskRunner = new TaskRunner(context, 4);
        // Both file selectors share one lazy wrapper around the same TaskRunner.
        SynchronizedLazy lazy = new SynchronizedLazy(taskRunner);
        ChatPhotoHelper.trimCache(context, new DefaultFileSelector(lazy, 0), 2);
        Audio.cleanupStaleAudio(Audio.INSTANCE, context, new DefaultFileSelector(lazy, 1), 2);
        try {
            // Outbox recovery failures are ignored so they cannot block loading the data.
            DeliveryOutbox.instance.recoverInterruptedSends(context);
        } catch (Exception unused) {
        }
        // Returns null when crm.bin does not exist yet.
        return readEncrypted(context, "crm.bin");
    }

    public static void restorePending(Context context, boolean skipWhenPending) throws JSONException {
        context.getClass();
        synchronized (lock) {
            // With skipWhenPending true, nothing happens while a restore file is recorded;
            // otherwise the record is cleared and the marker reconciled.
            if (!skipWhenPending || pendingRestoreFile == null) {
                pendingRestoreFile = null;
                // The marker is an encrypted JSON array of media file names, for example
                // ["a.jpg","b.png"]; with no marker file nothing is deleted.
                String pending = instance.readEncrypted(context, "restore_pending.bin");
                if (pending != null) {
                    JSONArray jSONArray = new JSONArray(pending);
                    Set mediaPaths = ChatPhotoHelper.collectMediaPaths(context);
                    // Files are only pruned when the referenced media could be determined.
                    if (mediaPaths != null) {
                        int length = jSONArray.length();
                        for (int i = 0; i < length; i++) {
                            String name = jSONArray.getString(i);
                            if (!mediaPaths.contains(name)) {
                                name.getClass();
                                // Each name goes through libraryFile, so an invalid name ends the
                                // loop with an exception before the marker is deleted.
                                libraryFile(context, name).delete();
                            }
                        }
                        // Because the marker is deleted last, an interrupted pass is repeated in
                        // full next time.
                        new AtomicFile(new File(context.getFilesDir(), "restore_pending.bin")).delete();
                    }
                }
            }
        }
    }

    public static String uniqueFileName(String str) {
        String uuid = UUID.randomUUID().toString();
        // Anything other than letters, digits, dot, underscore, space and hyphen becomes "_".
        Pattern compile = Pattern.compile("[^a-zA-Z0-9._ -]");
        compile.getClass();
        String replaceAll = compile.matcher(str).replaceAll("_");
        replaceAll.getClass();
        int length = replaceAll.length();
        int i = 110;
        if (i <= length) {
            length = i;
        }
        // Keeps at most the last 110 characters of the sanitized name.
        String substring = replaceAll.substring(replaceAll.length() - length);
        CharSequence charSequence = substring;
        // A blank result becomes "document". For example "my/report?.pdf" gives
        // "<uuid>_my_report_.pdf", at most 36 + 1 + 110 = 147 characters, which is within
        // libraryFile's 255 limit.
        if (KotlinTextUtils.isNullOrBlank(substring)) {
            charSequence = "document";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(uuid);
        sb.append('_');
        sb.append((Object) charSequence);
        return sb.toString();
    }

    public static JSONObject parseBackup(String str) throws JSONException {
        str.getClass();
        JSONObject jSONObject = new JSONObject(str);
        // Only schemaVersion 1 is accepted; a missing version counts as 0.
        if (jSONObject.optInt("schemaVersion", 0) != 1) {
            MethodCallHandler.throwIllegalArgumentMessage("This backup version is not supported.");
            return null;
        }
        // Each of the six arrays must exist and hold at most 100000 records, each an object with a
        // non-blank "id" that is unique within its array; for example, two clients with id "c1"
        // fail.
        for (String str2 : (List<String>) Lists.of(new String[]{"clients", "followUps", "notes", "media", "activities", "templates"})) {
            JSONArray optJSONArray = jSONObject.optJSONArray(str2);
            if (optJSONArray == null) {
                throw new IllegalStateException(("The backup is missing " + str2 + ".").toString());
            } else if (optJSONArray.length() > 100000) {
                CheckFailures.error(TextJoin.concat("Too many ", str2, " records in the backup."));
                return null;
            } else {
                Set set = new LinkedHashSet<>();
                int length = optJSONArray.length();
                for (int i = 0; i < length; i++) {
                    // A non-object element makes getJSONObject throw JSONException.
                    JSONObject jSONObject2 = optJSONArray.getJSONObject(i);
                    String optString = jSONObject2.optString("id");
                    optString.getClass();
                    if (KotlinTextUtils.isNullOrBlank(optString) || !set.add(jSONObject2.getString("id"))) {
                        CheckFailures.error(TextJoin.concat("Invalid or duplicate ", str2, " record."));
                        return null;
                    }
                }
            }
        }
        // The settings object is required, and the parsed object is returned unchanged.
        if (jSONObject.optJSONObject("settings") != null) {
            return jSONObject;
        }
        MethodCallHandler.throwIllegalArgumentMessage("The backup settings are missing.");
        return null;
    }

    public static SecretKeySpec deriveKey(String str, byte[] bArr) throws InvalidKeySpecException, NoSuchAlgorithmException {
        // Passwords shorter than 8 characters are refused before any key work.
        if (str.length() < 8) {
            MethodCallHandler.throwIllegalArgumentMessage("Use a backup password with at least 8 characters.");
            return null;
        }
        // PBKDF2 with HMAC-SHA256, 210000 iterations and the caller's salt yields 256 bits, used
        // directly as an AES key.
        PBEKeySpec pBEKeySpec = new PBEKeySpec(Objects.requireNonNull(str.toCharArray()), bArr, 210000, 256);
        try {
            return new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(pBEKeySpec).getEncoded(), "AES");
        } finally {
            // The finally clears the password copy held by the spec even when derivation fails.
            pBEKeySpec.clearPassword();
        }
    }

    /** Same as readEncrypted. */
    public final String read(Context context, String name) {
        return readEncrypted(context, name);
    }

    /** Same as readEncrypted. */
    public final String readFile(Context context, String name) {
        return readEncrypted(context, name);
    }

    /** Saves crm.bin; the same as saveCrmData. */
    public static void saveMainBundle(Context context, String json) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        saveCrmData(context, json);
    }

    /**
     * Reconciles a finished or abandoned restore (commitRestore and rollbackRestore): with
     * skipWhenPending false the pending marker is cleared and the unreferenced restored media
     * deleted; the same as restorePending.
     */
    public static void sync(Context context, boolean skipWhenPending) throws JSONException {
        restorePending(context, skipWhenPending);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
