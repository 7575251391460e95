package unnamed;

import android.content.Context;

import com.google.common.io.BaseEncoding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.net.ssl.HttpsURLConnection;

/**
 * Kind 11: the beta download of a review, run on BetaUpdateManager.networkExecutor after
 * startDownload claimed the slot ("downloading"). It fetches the release's APK into
 * &lt;ticket&gt;.part (size, ETag, type, length and SHA-256 checked), renames it to &lt;ticket&gt;.apk,
 * moves the slot to "verifying", checks the package and moves it to "ready". Every read re-checks
 * the secure environment and that the slot is still this review's and "downloading"; a cancel or
 * reset ends it quietly. Another failure (a pause closes the connection) moves the slot to
 * "failed" with its error code (network_unavailable when it has none). Files of a download that
 * did not end ready are removed; downloadInProgress is cleared at the end.
 */
public final class DownloadTask implements Runnable {
    public final Context context;
    public final int kind;
    public final BetaRequest request;

    public DownloadTask(Context context, int kind, BetaRequest request) {
        this.context = context;
        this.kind = kind;
        this.request = request;
    }

    @Override
    public void run() {
        BetaRequest request = this.request;
        Release release = request.release;
        File part = null;
        File apk = null;
        boolean ready = false;
        try {
            part = BetaUpdateManager.getApkFile(context, request, "part");
            apk = BetaUpdateManager.getApkFile(context, request, "apk");
            BetaUpdateManager.syncReviewState(context, request, true);
            // the package plus room for Android to install it
            if (part.getParentFile().getUsableSpace() < release.size * 2L + 16L * 1024 * 1024) {
                throw new BetaUpdateException("space_required");
            }
            HttpsURLConnection connection = BetaUpdateManager.openBetaConnection(request.scope, release.getDownloadPath());
            synchronized (BetaUpdateManager.lock) {
                requireCurrent("downloading");
                BetaUpdateManager.activeConnection = connection;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            long downloaded = 0L;
            try {
                ReviewValidator.checkHttpStatus(connection.getResponseCode());
                ReviewValidator.verifyDownload(release, connection.getContentLengthLong(), connection.getHeaderField("ETag"), connection.getContentType());
                try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[65536];
                    int read;
                    while ((read = in.read(buffer)) >= 0) {
                        BetaUpdateManager.requireSecureEnvironment(context);
                        if (downloaded + read > release.size) {
                            throw new BetaUpdateException("verification_failed");
                        }
                        out.write(buffer, 0, read);
                        digest.update(buffer, 0, read);
                        downloaded += read;
                        synchronized (BetaUpdateManager.lock) {
                            requireCurrent("downloading");
                            BetaUpdateManager.downloadedBytes = downloaded;
                        }
                    }
                    out.getFD().sync();
                }
            } finally {
                synchronized (BetaUpdateManager.lock) {
                    if (BetaUpdateManager.activeConnection == connection) {
                        BetaUpdateManager.activeConnection = null;
                    }
                }
                connection.disconnect();
            }
            if (downloaded != release.size || !BaseEncoding.base16().lowerCase().encode(digest.digest()).equals(release.sha256)) {
                throw new BetaUpdateException("verification_failed");
            }
            synchronized (BetaUpdateManager.lock) {
                requireCurrent("downloading");
                BetaUpdateManager.state.transition(request.ticket, LocalizedText.normalize("downloading"), "verifying");
            }
            if (!part.renameTo(apk)) {
                throw new BetaUpdateException("verification_failed");
            }
            BetaUpdateManager.verifyApkFile(context, apk, request);
            synchronized (BetaUpdateManager.lock) {
                requireCurrent("verifying");
                BetaUpdateManager.state.transition(request.ticket, LocalizedText.normalize("verifying"), "ready");
                ready = true;
            }
        } catch (Throwable error) {
            synchronized (BetaUpdateManager.lock) {
                Object status = BetaUpdateManager.state.status;
                if (BetaUpdateManager.state.ticket == request.ticket && ("downloading".equals(status) || "verifying".equals(status))) {
                    BetaUpdateManager.state.transition(request.ticket, LocalizedText.normalize((String) status), "failed");
                    BetaUpdateManager.errorCode = error instanceof BetaUpdateException ? ((BetaUpdateException) error).errorCode : "network_unavailable";
                }
            }
        } finally {
            if (part != null) {
                part.delete();
            }
            if (apk != null && !ready) {
                apk.delete();
            }
            synchronized (BetaUpdateManager.lock) {
                BetaUpdateManager.downloadInProgress = false;
            }
        }
    }

    /** Under the lock: this review must still hold the slot with status; otherwise it was cancelled. */
    private void requireCurrent(String status) {
        if (BetaUpdateManager.state.ticket != request.ticket || !status.equals(BetaUpdateManager.state.status)) {
            throw new BetaUpdateException("cancelled");
        }
    }
}
