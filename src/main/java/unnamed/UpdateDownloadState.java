package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * CrmUpdateDownloadService's names for AppUpdater's state.
 */
public final class UpdateDownloadState extends AppUpdater {
    private UpdateDownloadState() {
    }

    public static JSONObject readState(Context context) throws IOException {
        return loadState(context);
    }

    public static void writeState(Context context, JSONObject state) throws IOException {
        saveState(context, state);
    }

    /** Removes the partial and the downloaded package of a stopped download. */
    public static void cleanUp(Context context) throws IOException {
        File dir = updateDir(context);
        new File(dir, "update.apk.part").delete();
        new File(dir, "update.apk").delete();
    }
}
