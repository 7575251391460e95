/*
 * Runs one update download from the state that AppUpdater stores, sharing AppUpdater.lock and the
 * flags cancelled and stopRequested with whoever cancels it. Each write of the state happens under
 * the lock after the flags are checked again, so a cancel between steps wins and its stored status
 * is not replaced. While the connection is open it is published in AppUpdater.connection. Every
 * failure reaches one catch, which picks the message to store.
 */
package unnamed;

import android.app.Service;
import android.content.Context;

import com.google.common.io.BaseEncoding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * The work of the update download service.
 */
public final class ServiceActions {
    private ServiceActions() {
    }

    /**
     * Downloads the stored release's package from its url into update.apk.part (its size and
     * SHA-256 checked on the way), renames it to update.apk, verifies it against the release and
     * the installed app and records "ready". Progress goes to progress and to "downloaded" in the
     * state. A cancel or stop (the connection is disconnected) ends it without overwriting the
     * "cancelled" that the canceller stored; any other failure records "failed" and its error. The
     * files of a download that did not end ready are removed.
     */
    public static void perform(Service service, NotificationAction progress) {
        Context context = service;
        File part = null;
        File apk = null;
        // the text stored for a failure that is not a failed package check
        String failure = "The update download failed. Check your connection and try again.";
        try {
            JSONObject release;
            synchronized (AppUpdater.lock) {
                JSONObject state = AppUpdater.loadState(context);
                // Only a state still in downloading with a release starts the work; any other case
                // returns here, and the outer finally still runs.
                if (AppUpdater.cancelled || AppUpdater.stopRequested || !"downloading".equals(state.optString("status"))
                        || state.optJSONObject("release") == null) {
                    return;
                }
                AppUpdater.downloadInProgress = true;
                release = state.getJSONObject("release");
            }
            File dir = AppUpdater.updateDir(context);
            part = new File(dir, "update.apk.part");
            apk = new File(dir, "update.apk");
            // Removing any earlier update.apk first means the only apk that survives is one this
            // run verified.
            apk.delete();
            long size = release.getLong("size");
            // The release size plus 16 MiB must be free; for example, a 50 MiB release needs 66
            // MiB usable.
            if (dir.getUsableSpace() < size + 16L * 1024 * 1024) {
                failure = "There is not enough free space for this update.";
                throw new IOException(failure);
            }
            HttpURLConnection connection = AppUpdater.openConnection(release.getString("url"));
            synchronized (AppUpdater.lock) {
                // A cancel that came during openConnection returns here before the connection is
                // published.
                if (stopped()) {
                    return;
                }
                AppUpdater.connection = connection;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            long downloaded = 0L;
            try {
                if (connection.getResponseCode() != 200) {
                    failure = "The update download failed (HTTP " + connection.getResponseCode() + "). Try again later.";
                    throw new IOException(failure);
                }
                long length = connection.getContentLengthLong();
                // -1 means the server sent no length; any other length must equal the release
                // size.
                if (length != -1L && length != size) {
                    throw new ApkVerificationException("The update file does not match its release. Download it again.");
                }
                int shown = 0;
                long saved = 0L;
                try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[65536];
                    int read;
                    while ((read = in.read(buffer)) >= 0) {
                        if (stopped()) {
                            return;
                        }
                        // The check comes before the write, so a body larger than the release is
                        // rejected without its extra bytes reaching the disk.
                        if (downloaded + read > size) {
                            throw new ApkVerificationException("The update file does not match its release. Download it again.");
                        }
                        out.write(buffer, 0, read);
                        digest.update(buffer, 0, read);
                        downloaded += read;
                        // With size 200000 and 65536 bytes downloaded, 6553600 / 200000 gives 32.
                        // Progress fires only when the integer percent grows, so there are at most
                        // 100 calls.
                        int percent = (int) (downloaded * 100 / size);
                        if (percent > shown) {
                            shown = percent;
                            progress.progress(percent);
                        }
                        // the stored byte count follows every 1 MiB and at the end
                        if (downloaded - saved >= 1048576L || downloaded == size) {
                            saved = downloaded;
                            synchronized (AppUpdater.lock) {
                                if (stopped()) {
                                    return;
                                }
                                // The state is reloaded under the lock before each write, so
                                // fields that other writers changed are kept.
                                AppUpdater.saveState(context, AppUpdater.loadState(context).put("downloaded", downloaded));
                            }
                        }
                    }
                    // sync forces the bytes to storage before the file is checked and renamed.
                    out.getFD().sync();
                }
            } finally {
                synchronized (AppUpdater.lock) {
                    // The field is cleared only while it still points at this connection.
                    if (AppUpdater.connection == connection) {
                        AppUpdater.connection = null;
                    }
                }
                // Disconnecting here closes the connection on every way out of the read, including
                // a stop return inside the loop.
                connection.disconnect();
            }
            // A short body ends the loop without error, so both the byte count and the lowercase
            // hex SHA-256 must match the release here.
            if (downloaded != size || !BaseEncoding.base16().lowerCase().encode(digest.digest()).equals(release.getString("sha256"))) {
                throw new ApkVerificationException("The update file does not match its release. Download it again.");
            }
            synchronized (AppUpdater.lock) {
                if (stopped()) {
                    return;
                }
                AppUpdater.saveState(context, AppUpdater.loadState(context).put("status", "verifying"));
            }
            if (!part.renameTo(apk)) {
                failure = "The update file could not be saved.";
                throw new IOException(failure);
            }
            // Anything verifyApk throws goes to the catch below and records failed.
            AppUpdater.verifyApk(context, apk, release);
            synchronized (AppUpdater.lock) {
                if (stopped()) {
                    return;
                }
                JSONObject state = AppUpdater.loadState(context).put("status", "ready").put("downloaded", size);
                state.remove("error");
                AppUpdater.saveState(context, state);
                // Setting apk to null after ready is saved keeps the finally from deleting the
                // finished package.
                apk = null;
            }
        } catch (Throwable error) {
            synchronized (AppUpdater.lock) {
                if (!stopped()) {
                    try {
                        // An ApkVerificationException stores its own message; other errors store
                        // failure, which is the HTTP text when that check threw and the generic
                        // default for unexpected errors.
                        String message = error instanceof ApkVerificationException ? error.getMessage() : failure;
                        AppUpdater.saveState(context, AppUpdater.loadState(context).put("status", "failed").put("error", message));
                    } catch (Exception saveError) {
                        // The error is not rethrown, so a failed save is only attached to it.
                        error.addSuppressed(saveError);
                    }
                }
            }
        } finally {
            if (part != null) {
                // part is always removed: after a rename it no longer exists, and after any other
                // end it holds a partial download.
                part.delete();
            }
            if (apk != null) {
                apk.delete();
            }
            synchronized (AppUpdater.lock) {
                AppUpdater.downloadInProgress = false;
            }
        }
    }

    /** A cancel or the end of the service stopped this download. Called under the lock. */
    private static boolean stopped() {
        // Callers hold AppUpdater.lock, so the two flags are read together with the state they
        // guard.
        return AppUpdater.cancelled || AppUpdater.stopRequested;
    }
}
