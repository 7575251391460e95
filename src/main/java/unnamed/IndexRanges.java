package unnamed;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.belnolia.belnolia_crm.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the activity's export actions (share a text file, the calendar export fence) and the
 * index range it walks client lists with.
 */
public final class IndexRanges {
    private IndexRanges() {
    }

    /** from until to (to excluded), as an IntRange. */
    public static IntRange range(int from, int to) {
        return new IntRange(from, to - 1);
    }

    /**
     * Fence of an export made for expectedWorkspaceId by expectedActorId: the active business and
     * the signed-in account must be those, with no account removal pending. Returns the scope key
     * they hold under; an export compares it again before writing.
     */
    public static String calendarUid(MainActivity activity, String expectedWorkspaceId, String expectedActorId) {
        try {
            String stored = LocalDataStore.instance.readEncrypted(activity, "crm.bin");
            JSONObject state = new JSONObject(stored == null ? "{}" : stored);
            if (!CloudAccountManager.getActiveBusinessId(state).equals(expectedWorkspaceId)
                    || !CloudAccountManager.getCloudUserId(activity).equals(expectedActorId)
                    || CloudAccountManager.isAccountRemovalPending(CloudAccountManager.kind9, state)) {
                throw new IllegalArgumentException("The active business changed. Open the export again.");
            }
            return AudioPreparer.currentScopeKey(activity);
        } catch (JSONException e) {
            throw new IllegalStateException("The saved business could not be read.", e);
        }
    }

    /**
     * Writes text (UTF-8) as name into its own folder under cache/business-library-share and
     * opens the share sheet for it, with a read grant for the chosen app. The export must belong
     * to the active business and account (calendarUid).
     */
    public static void shareTextFile(MainActivity activity, String name, String mime, String text, String expectedWorkspaceId,
            String expectedActorId) {
        calendarUid(activity, expectedWorkspaceId, expectedActorId);
        String safeName = name.replaceAll("[^A-Za-z0-9._ -]", "_");
        if (safeName.length() > 120) {
            safeName = safeName.substring(safeName.length() - 120);
        }
        if (safeName.trim().isEmpty() || safeName.equals(".") || safeName.equals("..")) {
            safeName = "export.txt";
        }
        File folder = new File(new File(activity.getCacheDir(), "business-library-share"), "export-" + UUID.randomUUID());
        if (!folder.mkdirs()) {
            throw new IllegalStateException("The export file could not be prepared.");
        }
        File file = new File(folder, safeName);
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            file.delete();
            folder.delete();
            throw new IllegalStateException("The export file could not be prepared.", e);
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime.isEmpty() ? "text/plain" : mime);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setClipData(ClipData.newRawUri(safeName, uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
