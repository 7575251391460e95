/*
 * Accepts an audio file shared into the app through an ACTION_SEND intent. If it passes every
 * check, the handler stores it as a pending Offer and returns its launch data. The shared URI must
 * be a single content URI with read permission granted, must not belong to one of the app's own
 * providers, and must be readable by this process. Each call first clears the previous offer, and
 * the method is synchronized so recording and the returned map stay consistent.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.SystemClock;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class SharedIntentHandler {
    public final Context context;
    public Offer recording;

    public SharedIntentHandler(Context context) {
        this.context = context;
    }

    public final synchronized Map handleSharedAudio(Intent intent) throws PackageManager.NameNotFoundException, JSONException {
        // Cleared first so that any rejected intent leaves no offer behind.
        recording = null;
        if (Checks.areEqual(intent.getAction(), "android.intent.action.SEND")) {
            String type = intent.getType();
            // flag 1: read permission on the shared URI was granted
            if (type != null && type.startsWith("audio/") && (intent.getFlags() & 1) != 0) {
                ClipData clipData = intent.getClipData();
                // Rejects clip data with zero items or with several; only exactly one shared item
                // goes on.
                if (clipData != null && clipData.getItemCount() != 1) {
                    return null;
                }
                Uri streamUri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
                ClipData.Item item;
                Uri clipUri;
                if (clipData != null && (item = clipData.getItemAt(0)) != null) {
                    clipUri = item.getUri();
                } else {
                    clipUri = null;
                }
                // When both the STREAM extra and the clip item give a URI, they must match.
                // Otherwise whichever one is present is used, so a clip-only intent uses the clip
                // URI.
                if (streamUri != null && clipUri != null && !streamUri.equals(clipUri)) {
                    return null;
                }
                if (streamUri == null) {
                    if (clipUri == null) {
                        return null;
                    }
                    streamUri = clipUri;
                }
                String authority = streamUri.getAuthority();
                if (authority == null) {
                    return null;
                }
                // Only content URIs with a non-blank authority that contains no '@' go on;
                // anything else returns null.
                if (Checks.areEqual(streamUri.getScheme(), "content") && !TextUtil.isBlank(authority) && !TextUtil.contains(authority, '@')) {
                    // 8: include the app's own content providers
                    ProviderInfo[] providers = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 8).providers;
                    if (providers == null) {
                        providers = new ProviderInfo[0];
                    }
                    int length = providers.length;
                    for (int i = 0; i < length; i++) {
                        String ownAuthority = providers[i].authority;
                        if (ownAuthority == null) {
                            ownAuthority = "";
                        }
                        // Refuse URIs that point at one of the app's own providers
                        if (TextUtil.split(ownAuthority, new char[]{';'}, 6).contains(authority)) {
                            return null;
                        }
                    }
                    // Asks whether this pid and uid hold read access (mode 1) on the URI. Any
                    // answer other than granted (0) rejects it.
                    if (this.context.checkUriPermission(streamUri, android.os.Process.myPid(),
                            android.os.Process.myUid(), 1) != 0) {
                        return null;
                    }
                    // Reads the stored state and treats a missing file as an empty JSON object;
                    // the workspace id is taken from it.
                    String stored = StorageReader.INSTANCE.read(this.context, "crm.bin");
                    String json = stored == null ? "{}" : stored;
                    KeyValue[] result = new KeyValue[2];
                    KeyValue[] expected = new KeyValue[2];
                    JSONObject object = new JSONObject(json);
                    String identity = IdentityUtil.currentIdentity(this.context);
                    String workspaceId = IdentityUtil.workspaceId(object);
                    expected[0] = new KeyValue("expectedIdentity", identity);
                    expected[1] = new KeyValue("expectedWorkspaceId", workspaceId);
                    // The session is created with the current identity and workspace id as its
                    // expected values.
                    AccountSession session = SessionFactory.create(this.context, MapUtil.mapOf(expected));
                    String id = UUID.randomUUID().toString();
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    // The offer keeps a random id, the URI, the session and an elapsed-realtime
                    // stamp. The caller receives the id and the workspace id in the returned map.
                    recording = new Offer(id, streamUri, session, elapsedRealtime);
                    result[0] = new KeyValue("sharedCallRecordingId", id);
                    result[1] = new KeyValue("workspaceId", workspaceId);
                    return MapUtil.mapOf(result);
                }
                return null;
            }
        }
        return null;
    }

    /** The launch data of a shared call recording, or null; the same as handleSharedAudio. */
    public final Map parse(Intent intent) throws PackageManager.NameNotFoundException, JSONException {
        return handleSharedAudio(intent);
    }
}
