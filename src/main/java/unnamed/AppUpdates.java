package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.belnolia.belnolia_crm.CrmUpdateDownloadService;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge's names for AppUpdater (LOCK is its lock), plus app info, the download start and the
 * check of links opened from research sources.
 */
public final class AppUpdates extends AppUpdater {
    public static final Object LOCK = lock;

    private AppUpdates() {
    }

    /** The installed app's facts (PackageVerifier.packageInfo). */
    public static Map appInfo(Context context) throws PackageManager.NameNotFoundException {
        return PackageVerifier.packageInfo(context);
    }

    public static Map downloadStatus(Context context) throws IOException, JSONException, PackageManager.NameNotFoundException {
        return currentStatus(context);
    }

    public static JSONObject readStatus(Context context) throws IOException {
        return loadState(context);
    }

    public static void writeStatus(Context context, JSONObject state) throws IOException {
        saveState(context, state);
    }

    /**
     * Starts CrmUpdateDownloadService for the checked release and returns the status. A download
     * already running, or a verified one waiting for install, is only reported. Errors: "Check
     * for updates first.", "This app is already up to date.", "This update needs a newer Android
     * version.".
     */
    public static Map start(Context context) throws IOException, JSONException, PackageManager.NameNotFoundException {
        synchronized (lock) {
            JSONObject state = loadState(context);
            JSONObject release = state.optJSONObject("release");
            if (release == null) {
                throw new IllegalArgumentException("Check for updates first.");
            }
            boolean verified = "ready".equals(state.optString("status")) && new File(updateDir(context), "update.apk").isFile();
            if (downloadInProgress || verified) {
                return currentStatus(context);
            }
            long installed = ((Number) PackageVerifier.packageInfo(context).get("versionCode")).longValue();
            if (release.getLong("versionCode") <= installed) {
                throw new IllegalArgumentException("This app is already up to date.");
            }
            if (release.getInt("minSdk") > android.os.Build.VERSION.SDK_INT) {
                throw new IllegalArgumentException("This update needs a newer Android version.");
            }
            downloadInProgress = true;
            cancelled = false;
            stopRequested = false;
            state.put("status", "downloading").put("downloaded", 0L).remove("error");
            saveState(context, state);
        }
        try {
            context.startForegroundService(new Intent(context, CrmUpdateDownloadService.class));
        } catch (RuntimeException e) {
            synchronized (lock) {
                downloadInProgress = false;
                saveState(context, loadState(context).put("status", "failed").put("error", "The update download could not start. Try again."));
            }
            throw e;
        }
        return currentStatus(context);
    }

    /**
     * A research source link to open: an https URL with a host, no user info and no explicit port,
     * returned as given. Anything else fails with "This source link is not allowed.".
     */
    public static String safeUrl(String url) {
        if (!isHttpsUrl(url)) {
            throw new IllegalArgumentException("This source link is not allowed.");
        }
        return url;
    }
}
