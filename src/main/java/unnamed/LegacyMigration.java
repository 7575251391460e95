package unnamed;

import android.content.Context;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Moves library files that an earlier layout kept directly in the files directory into the media
 * directory, where the library is read from now. Only names listed in the CRM state's "media"
 * array move, only library names as LocalDataStore.uniqueFileName makes them ("<uuid>_name", so
 * no data file of the app can match), and only when the media directory has no file of that name
 * yet, so running it again changes nothing.
 */
public final class LegacyMigration {
    public static final Pattern LIBRARY_NAME = Pattern.compile("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}_[^/\\\\]+");

    private LegacyMigration() {
    }

    public static void migrate(Context context) {
        String stored = LocalDataStore.instance.readEncrypted(context, "crm.bin");
        if (stored == null) {
            return;
        }
        JSONArray media;
        try {
            media = new JSONObject(stored).optJSONArray("media");
        } catch (Exception unreadable) {
            return;
        }
        if (media == null) {
            return;
        }
        for (int index = 0; index < media.length(); index++) {
            JSONObject entry = media.optJSONObject(index);
            String name = entry != null ? entry.optString("path") : "";
            File legacy = new File(context.getFilesDir(), name);
            if (!LIBRARY_NAME.matcher(name).matches() || !legacy.isFile()) {
                continue;
            }
            File target;
            try {
                target = LocalDataStore.libraryFile(context, name);
            } catch (IllegalArgumentException invalidName) {
                continue;
            }
            if (!target.exists()) {
                legacy.renameTo(target);
            }
        }
    }
}
