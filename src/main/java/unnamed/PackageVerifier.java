/*
 * Reads the installed app's version, install times and signers from PackageManager, and checks a
 * downloaded update file against a release JSON object. verifyApk runs the cheap checks first:
 * file size, then the SHA-256 of the bytes, then the package Android parses from the file. The
 * parsed package is compared with the release and with the installed app through packageInfo and
 * signerSet. Each failed check throws ApkVerificationException with a message for the user, so
 * returning normally means every check passed. Version codes and signers come from the API 28
 * calls on newer devices and from the older fields otherwise.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.google.common.io.BaseEncoding;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks of an update package against its release details and the installed app, and the facts
 * about the installed app they compare with. Signers are compared as lowercase hex SHA-256 of
 * their certificates.
 */
public final class PackageVerifier {
    private PackageVerifier() {
    }

    /**
     * The installed app: packageName, versionName, versionCode (a long), firstInstallTime,
     * lastUpdateTime and the device's sdkInt.
     */
    public static Map packageInfo(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        LinkedHashMap map = new LinkedHashMap();
        map.put("packageName", info.packageName);
        map.put("versionName", info.versionName);
        // Stored as a long on every API level, because versionCode widens the older int field.
        map.put("versionCode", versionCode(info));
        map.put("firstInstallTime", info.firstInstallTime);
        map.put("lastUpdateTime", info.lastUpdateTime);
        map.put("sdkInt", Build.VERSION.SDK_INT);
        return map;
    }

    /** The signers of the installed app. */
    public static Set signerSet(Context context) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        PackageManager manager = context.getPackageManager();
        // GET_SIGNING_CERTIFICATES fills signingInfo from API 28; older levels fill signatures,
        // and signers applies the same level test when reading them.
        PackageInfo info = Build.VERSION.SDK_INT >= 28
                ? manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES)
                : manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        return signers(info);
    }

    /**
     * Passes only when the file has the release's size and SHA-256, and Android reads it as this
     * app's package with the release's versionCode (newer than the installed one), a minSdk that
     * is the release's and fits this device, and exactly the installed app's signers, which must be
     * the release's signerSha256.
     */
    public static void verifyApk(Context context, File file, JSONObject release) throws ApkVerificationException,
            IOException, NoSuchAlgorithmException, PackageManager.NameNotFoundException, JSONException {
        // The size check reads no bytes, so a partial download is rejected here before any
        // hashing; the length must equal the release's size exactly.
        if (!file.isFile() || file.length() != release.getLong("size")) {
            throw new ApkVerificationException("The update file is missing or incomplete. Download it again.");
        }
        // This is plain string equality with the lowercase hex digest, so the release's sha256
        // matches only when it is written in lowercase hex.
        if (!sha256(file).equals(release.getString("sha256"))) {
            throw new ApkVerificationException("The update file does not match its release. Download it again.");
        }
        PackageManager manager = context.getPackageManager();
        // getPackageArchiveInfo parses the file without installing it, and returns null when the
        // file is not a readable package.
        PackageInfo archive = Build.VERSION.SDK_INT >= 28
                ? manager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNING_CERTIFICATES)
                : manager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null) {
            throw new ApkVerificationException("The update file is not a readable app package.");
        }
        String packageName = context.getPackageName();
        if (!packageName.equals(archive.packageName) || !packageName.equals(release.getString("packageName"))) {
            throw new ApkVerificationException("The update file is not a package of this app.");
        }
        // Example: installed version 41 and release version 42. An archive of 42 passes, an
        // archive of 41 fails as not newer, and an archive of 43 fails because it differs from the
        // release.
        long installed = ((Number) packageInfo(context).get("versionCode")).longValue();
        long version = versionCode(archive);
        if (version != release.getLong("versionCode") || version <= installed) {
            throw new ApkVerificationException("The update file is not the newer version that was released.");
        }
        if (archive.applicationInfo != null) {
            int minSdk = archive.applicationInfo.minSdkVersion;
            // The minSdk must equal the release's value and be no higher than the device's: a
            // minSdk of 26 on an SDK 24 device fails.
            if (minSdk != release.getInt("minSdk") || minSdk > Build.VERSION.SDK_INT) {
                throw new ApkVerificationException("The update file does not fit this device.");
            }
        }
        Set installedSigners = signerSet(context);
        Set archiveSigners = signers(archive);
        // The release gives a single signer, so the archive must have exactly one distinct signer,
        // with that digest, and the installed app must have the same set; an empty installed set
        // is rejected, so two empty sets never pass.
        if (installedSigners.isEmpty() || !archiveSigners.equals(installedSigners)
                || !archiveSigners.equals(LocalizedText.singletonSet(release.getString("signerSha256")))) {
            throw new ApkVerificationException("The update file is not signed like this app.");
        }
    }

    /** Lowercase hex SHA-256 of the file's bytes. */
    public static String sha256(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream in = new FileInputStream(file)) {
            // Reads 64 KiB at a time, so the whole file never has to be in memory; read returns -1
            // at the end, which ends the loop.
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) >= 0) {
                digest.update(buffer, 0, read);
            }
        }
        return BaseEncoding.base16().lowerCase().encode(digest.digest());
    }

    private static long versionCode(PackageInfo info) {
        return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
    }

    private static Set signers(PackageInfo info) throws NoSuchAlgorithmException {
        Signature[] signatures;
        if (Build.VERSION.SDK_INT >= 28) {
            // On API 28 and later, a null signingInfo leaves signatures null, which gives an empty
            // set.
            signatures = info.signingInfo != null ? info.signingInfo.getApkContentsSigners() : null;
        } else {
            signatures = info.signatures;
        }
        // Duplicate certificates collapse into one digest, and set equality ignores order, so
        // callers compare distinct signers only.
        LinkedHashSet set = new LinkedHashSet();
        if (signatures != null) {
            for (Signature signature : signatures) {
                set.add(BaseEncoding.base16().lowerCase().encode(MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())));
            }
        }
        return set;
    }
}
