/*
 * Opens CRM files either in the in-app media viewer or in another installed app. Both open paths
 * require the app to be in the foreground, the activity not finishing and the keyguard unlocked,
 * and each refusal shows a Dialogs.fail message. For in-app viewing, the file's details and an
 * account key go into a Ticket stored in the static pending field under a random UUID. Only that
 * UUID string travels to CrmMediaViewerActivity in the Intent. resolveCachedFile rechecks a
 * ticket's account key, size and modification time before returning the file.
 */
package unnamed;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.content.FileProvider;

import com.belnolia.belnolia_crm.CrmMediaViewerActivity;
import com.belnolia.belnolia_crm.CrmWakeService;
import com.belnolia.belnolia_crm.MainActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MediaOpener {

    /**
     * Static state shared by every opener; pending holds only the latest ticket, so each open
     * replaces the previous one. activeViewer is the one viewer that may stay open.
     */
    public static WeakReference<Activity> activeViewer = new WeakReference<>(null);
    public static PendingMedia pending;
    /**
     * Read (and ignored) by PlaybackSeekListener; the handoff itself goes through pending.
     */
    public static ObjectPair pendingMedia;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Checks run in order: foreground and live activity, then an unlocked device, then MIME
     * classification.
     */
    public static void openMediaFile(MainActivity activity, String relativePath) throws JSONException {
        relativePath.getClass();
        if (AppSession.isForeground() && !activity.isFinishing()) {
            if (!activity.getSystemService(KeyguardManager.class).isKeyguardLocked()) {

                // The result becomes the ticket's scope, which resolveCachedFile later compares
                // against a fresh key.
                String accountKey = computeAccountKey(activity);
                File file = MediaPreviews.getActiveBusinessFile(activity, relativePath);

                // MIME classification before touching any data
                String mediaKind = classifyMimeType(MediaPreviews.resolveMimeType(activity, relativePath), relativePath);

                // Short-circuit for non-native media
                if (mediaKind.equals("external")) {
                    // External types get no ticket; they are handed to another app through a
                    // FileProvider URI.
                    openWithExternalViewer(activity, relativePath);
                    return;
                }

                // A missing store reads as "{}", so media is null, the index range is empty and
                // the display name falls back to the file name.
                String stored = LocalDataStore.instance.readEncrypted(activity, "crm.bin");
                JSONArray media = new JSONObject(stored == null ? "{}" : stored).optJSONArray("media");
                // Produces indices 0 to length-1; for example, 3 media entries give 0, 1 and 2.
                ClosedIntRange indices = RangeUtils.until(0, media != null ? media.length() : 0);

                Iterable mediaIterable = indices;
                ArrayList entries = new ArrayList();

                Iterator iterator = mediaIterable.iterator();

                while (iterator.hasNext()) {
                    int index = ((IntRangeIterator) iterator).nextInt();
                    JSONObject entry = media != null ? media.optJSONObject(index) : null;
                    // optJSONObject returns null for non-object elements, so those are skipped.
                    if (entry != null)
                        entries.add(entry);
                }

                Iterable entryIterable = entries;
                JSONObject foundEntry = null;
                Iterator entryIterator = entryIterable.iterator();

                while (entryIterator.hasNext()) {
                    Object element = entryIterator.next();
                    JSONObject candidate = (JSONObject) element;

                    // The first entry whose path matches wins, and later duplicates are ignored.
                    if (Equality.areEqual(candidate.optString("path"), relativePath)) {
                        foundEntry = (JSONObject) element;
                        break;
                    }
                }

                JSONObject matchedEntry = (JSONObject) foundEntry;
                String displayName = null;

                if (matchedEntry != null) {
                    // optString returns "" rather than null for a missing name, so a matched entry
                    // without a name gives an empty display name, not the file name.
                    String name = matchedEntry.optString("name");
                    if (name != null) {
                        // Caps the name at its first 200 characters.
                        displayName = KotlinTextUtils.take(200, name);
                    }
                }

                if (displayName == null) {
                    displayName = file.getName();
                }

                String ticket = UUID.randomUUID().toString();
                ticket.getClass();

                // Size and lastModified are captured now so resolveCachedFile can detect a changed
                // file; elapsedRealtime records when the ticket was made on a clock that ignores
                // wall-clock changes.
                pending = new PendingMedia(ticket, new Ticket(relativePath, accountKey, mediaKind,
                        Objects.requireNonNull(displayName), file.length(),
                        file.lastModified(), SystemClock.elapsedRealtime(), null));
                activity.startActivity(new Intent(activity, CrmMediaViewerActivity.class).putExtra("ticket", ticket));
                return;
            }
            Dialogs.fail("Unlock the phone before opening private media.");
            return;
        }
        Dialogs.fail("Open Maple Desk before viewing this file.");
    }

    /**
     * Opens a library file in the viewer; the same as openMediaFile.
     */
    public static void openViewer(MainActivity activity, String relativePath) throws JSONException {
        openMediaFile(activity, relativePath);
    }

    /**
     * Opens a business library preview in the viewer; the same as openPreviewFile.
     */
    public static void openPreview(MainActivity activity, String shareHandle, Map meta) {
        openPreviewFile(activity, shareHandle, meta);
    }

    /**
     * Opens a shared preview after checking it against the requirement taken from meta. The ticket
     * stores the share handle, so resolveCachedFile reopens it through SharedFileManager rather
     * than the library path.
     */
    public static void openPreviewFile(MainActivity activity, String shareHandle,
                                       Map meta) {
        shareHandle.getClass();
        if (AppSession.isForeground() && !activity.isFinishing()) {
            if (!activity.getSystemService(KeyguardManager.class).isKeyguardLocked()) {
                PreviewEntry result = SharedFileManager.INSTANCE.openShare(activity, shareHandle, "preview");
                File file = result.file;
                // The share's requirement must equal the one read from meta, otherwise nothing is
                // opened.
                if (!result.requirement.equals(SharedFileManager.readRequirement(activity, meta))) {
                    Dialogs.fail("Failed requirement.");
                    return;
                }

                String mimeType = result.mimeType;
                String displayName = result.name;
                String mediaKind = classifyMimeType(mimeType, displayName);

                // Short-circuit for non-native types
                if (mediaKind.equals("external")) {
                    // Unlike openMediaFile, external types are refused here rather than handed to
                    // another app.
                    Dialogs.fail("An in-app preview is unavailable for this file type.");
                    return;
                }

                String ticket = UUID.randomUUID().toString();
                ticket.getClass();
                String name = file.getName();
                pending = new PendingMedia(ticket, new Ticket(Objects.requireNonNull(name), computeAccountKey(activity),
                        mediaKind, displayName, file.length(), file.lastModified(),
                        SystemClock.elapsedRealtime(), shareHandle));
                activity.startActivity(new Intent(activity, CrmMediaViewerActivity.class).putExtra("ticket", ticket));
                return;
            }
            Dialogs.fail("Unlock the phone before opening private media.");
            return;
        }
        Dialogs.fail("Open Maple Desk before viewing this file.");
    }

    /**
     * Checks run in order, and the first match wins. For example, "application/octet-stream" with
     * name "report.pdf" gives "pdf", "image/png" gives "image", "image/svg+xml" gives "external",
     * and "text/plain" gives "external".
     */
    public static String classifyMimeType(String mime, String name) {
        name.getClass();

        if (mime.equals("application/pdf") || StringUtils.endsWith(name, ".pdf", true)) {
            return "pdf";
        } else if (mime.startsWith("image/") && !mime.equals("image/svg+xml")) {
            return "image";
        } else if (mime.startsWith("video/")) {
            return "video";
        } else if (mime.startsWith("audio/")) {
            return "audio";
        } else {
            return "external";
        }
    }

    // Key that ties an opened file to the current business scope and account data
    public static String computeAccountKey(Context context) {
        // Any Throwable, including JSONException from parsing, is rethrown unchanged through
        // sneakyThrow.
        try {
            context.getClass();

            LocalDataStore localdatastore = LocalDataStore.instance;

            String stored = localdatastore.readEncrypted(context, "crm.bin");
            JSONObject data = new JSONObject(stored == null ? "{}" : stored);

            // An access notice on the stored session or a pending account removal fails with a
            // message for the user.
            if (ChannelUtils.hasSessionAccessNotice() || CloudAccountManager.isAccountRemovalPending(CloudAccountManager.kind9, data)) {
                Dialogs.fail("Reconnect or review account access before opening this file.");
                return null;
            } else {
                String snapshot = data.toString();
                snapshot.getClass();
                // The current account data is saved as a snapshot before the key is built.
                CloudAccountManager.saveAccountSnapshot(context, snapshot);

                String businessScope = AudioPreparer.currentScopeKey(context);

                AtomicLong generation = CrmWakeService.generation;

                // The key has the form "<scope>|<identity>", so a change in either the business
                // scope or the account identity changes it.
                return businessScope + "|" + Entries.identityOf(data);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Fails with a message unless the account key and the file's size and lastModified all match
     * the ticket.
     */
    public static File resolveCachedFile(Context context, Ticket ref) {
        context.getClass();
        ref.getClass();

        // A key computed now must equal the one stored when the ticket was created.
        if (!computeAccountKey(context).equals(ref.scope)) {
            Dialogs.fail("Account or business access changed. Open this file again.");
            return null;
        } else {

            File file;
            // Preview tickets carry a share handle; library tickets use the stored relative path.
            if (ref.sharedHandle != null) {
                file = SharedFileManager.INSTANCE.openShare(context, ref.sharedHandle, "preview").file;
            } else {
                file = MediaPreviews.getActiveBusinessFile(context, ref.path);
            }

            long size = file.length();
            // Either value differing fails; for example, a rewrite that keeps the same size but
            // updates lastModified is rejected.
            if (size != ref.size || file.lastModified() != ref.modified) {
                Dialogs.fail("This file changed. Open the current version again.");
                return null;
            } else {
                return file;
            }
        }
    }

    /**
     * Hands a library file to another app through a content URI with read permission granted.
     */
    public static void openWithExternalViewer(Activity context, String relativePath) {
        relativePath.getClass();

        MediaPreviews mediaPreviews = MediaPreviews.INSTANCE;
        File file = MediaPreviews.getActiveBusinessFile(context, relativePath);
        String packageName = context.getPackageName();

        String authority = packageName + ".files";
        File resolvedFile = LocalDataStore.libraryFile(context, relativePath);
        // getUriForFile needs a FileProvider registered under this authority whose configured
        // paths cover the file.
        Uri resolvedUri = FileProvider.getUriForFile(context, authority, resolvedFile);

        String path = relativePath;
        // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read the
        // content URI.
        Intent resolvedActivity = (new Intent("android.intent.action.VIEW")).setDataAndType(resolvedUri, MediaPreviews.resolveMimeType(context, path)).addFlags(1);
        resolvedActivity.getClass();

        // Checking resolveActivity first shows a message instead of letting startActivity fail
        // when no app handles the type.
        if (resolvedActivity.resolveActivity(context.getPackageManager()) != null) {
            Intent chooser = Intent.createChooser(resolvedActivity, "Open original file");
            context.startActivity(chooser);
        } else {
            Dialogs.fail("No compatible viewer is installed. Share the original with another app instead.");
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
