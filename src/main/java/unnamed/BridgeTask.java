/*
 * Runs one bridged method call for MainActivity, picking one of three request families by the mode
 * that the chosen constructor fixes. Mode 0 validates beta-update review calls and hands them to
 * BetaUpdateManager; mode 1 imports a confirmed shared call recording; mode 2 stages, renews,
 * saves, previews and releases business library files held by SharedFileManager. This class reads
 * and changes that manager's sharedFiles and pendingShareKeys maps only while holding the
 * SharedFileManager instance lock. Every throwable leaving call() passes through rethrowUnchecked,
 * so checked IOExceptions reach the caller unwrapped.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.belnolia.belnolia_crm.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public final class BridgeTask implements Task {
    /**
     * Selects the branch of call(): 0 for beta-update review calls, 1 for importing a shared
     * recording, 2 for business library file calls; it is fixed by which constructor ran.
     */
    public final int mode;
    public final ArgumentMap call;
    public final Map args;
    public final MainActivity activity;

    /**
     * The three constructors take the same values and differ only in parameter order, which alone
     * selects the mode; activity first, then call, gives mode 0.
     */
    public BridgeTask(MainActivity activity, ArgumentMap call, Map args) {
        this.mode = 0;
        this.activity = activity;
        this.call = call;
        this.args = args;
    }

    /**
     * Call first gives mode 2, which call() reaches through its default branch.
     */
    public BridgeTask(ArgumentMap call, MainActivity activity, Map args) {
        this.mode = 2;
        this.call = call;
        this.activity = activity;
        this.args = args;
    }

    /**
     * Activity then args gives mode 1, the shared recording import.
     */
    public BridgeTask(MainActivity activity, Map args, ArgumentMap call) {
        this.mode = 1;
        this.activity = activity;
        this.args = args;
        this.call = call;
    }

    @Override
    public final Object call() {
        // Any Throwable from the branches, including checked IOException from file and stream
        // work, is caught at the end and rethrown unchanged through rethrowUnchecked.
        try {
            switch (this.mode) {
                case 0:
                    MainActivity activity = this.activity;
                    ArgumentMap call = this.call;
                    Map args = this.args;
                    int i = MainActivity.STATE;
                    Object lock = BetaUpdateManager.lock;
                    String methodName = (String) call.method;
                    // getClass on a null name throws NullPointerException, so a call without a
                    // method name fails before validation.
                    methodName.getClass();
                    // Validation runs before any lookup or side effect, for every method name
                    // including unknown ones.
                    ReviewValidator.validateRequest(methodName, args);
                    Map result = null;
                    try {
                        // Only prepareBetaUpdate creates a review; every other name first resolves
                        // the existing one with getReview, so cancelBetaUpdate also goes through
                        // that lookup even though it then uses only args.
                        if (!methodName.equals("prepareBetaUpdate")) {
                            BetaRequest request = BetaUpdateManager.getReview(activity, args);
                            switch (methodName) {
                                case "betaUpdateStatus":
                                    return BetaUpdateManager.buildReviewStatus(request);
                                case "cancelBetaUpdate":
                                    return BetaUpdateManager.cancelReview(args);
                                case "installBetaUpdate":
                                    return BetaUpdateManager.installUpdate(activity, request);
                                case "startBetaUpdate":
                                    return BetaUpdateManager.startDownload(activity, request);
                            }
                            // An unknown name reaches this point only after getReview has run.
                            throw new BetaUpdateException("invalid_review");
                        }
                        result = BetaUpdateManager.createReview(activity, args);
                        return result;
                    } catch (BetaUpdateException error) {
                        throw error;
                    } catch (Exception ex) {
                        MethodCallHandler.throwCustomError("network_unavailable");
                        return result;
                    }
                case 1:
                    return importSharedFile();
                default:
                    ArgumentMap methodCall = this.call;
                    Context context = this.activity;
                    Map params = this.args;
                    int code = MainActivity.STATE;
                    String method = (String) methodCall.method;
                    boolean renewed = false;
                    // A null method name, or one matching none of the four cases, skips the switch
                    // and falls to the release step at the end.
                    if (method != null) {
                        switch (method) {
                            case "prepareBusinessLibraryFile":
                                SharedFileManager manager = SharedFileManager.INSTANCE;
                                // The scope requirement is read before the action is checked; the
                                // same value is checked against the app identity, stored with the
                                // entry, and later compared by renew and preview.
                                FenceScopeKey requirement = SharedFileManager.readRequirement(context, params);
                                Object rawAction = params.get("action");
                                String action = null;
                                if (rawAction instanceof String) {
                                    action = (String) rawAction;
                                }
                                // Only preview and share are accepted; the action picks both the
                                // cache subfolder and the lifetime of the entry.
                                if (!Equality.equal(action, "preview") && !Equality.equal(action, "share")) {
                                    MethodCallHandler.throwIllegalArgumentMessage("Failed requirement.");
                                    return null;
                                }
                                Object rawBytes = params.get("bytes");
                                byte[] bytes = null;
                                if (rawBytes instanceof byte[]) {
                                    bytes = (byte[]) rawBytes;
                                }
                                if (bytes != null) {
                                    // 20971520 is 20 × 1024 × 1024, so the limit is 20 MiB; a
                                    // payload of exactly that size passes.
                                    if (bytes.length > 20971520) {
                                        MethodCallHandler.throwIllegalArgumentMessage("Failed requirement.");
                                        return null;
                                    }
                                    Object rawName = params.get("name");
                                    String name = null;
                                    if (rawName instanceof String) {
                                        name = (String) rawName;
                                    }
                                    // A missing or non-string name becomes file before sanitizing,
                                    // and a missing MIME type becomes an empty string before
                                    // safeMimeType.
                                    if (name == null) {
                                        name = "file";
                                    }
                                    String fileName = SharedFileManager.sanitizeFileName(name);
                                    Object rawMime = params.get("mime");
                                    String mime = null;
                                    if (rawMime instanceof String) {
                                        mime = (String) rawMime;
                                    }
                                    if (mime == null) {
                                        mime = "";
                                    }
                                    String mimeType = SharedFileManager.safeMimeType(mime);
                                    // The random UUID is both the handle returned to the caller
                                    // and the name of the entry's own folder, so each staged file
                                    // lives alone in its folder.
                                    String id = UUID.randomUUID().toString();
                                    id.getClass();
                                    File directory = new File(context.getCacheDir(), Equality.equal(action, "share") ? "business-library-share" : "business-library-preview");
                                    // An existing folder is reused; if it is missing and cannot be
                                    // created, the request fails at the bottom of this branch.
                                    if (directory.isDirectory() || directory.mkdirs()) {
                                        File canonical = directory.getCanonicalFile();
                                        // The canonical folder must sit directly in the canonical
                                        // cache directory, so a folder that resolves elsewhere,
                                        // for example through a link, is rejected before anything
                                        // is deleted or written.
                                        if (!Equality.equal(canonical.getParentFile(), context.getCacheDir().getCanonicalFile())) {
                                            MethodCallHandler.throwIllegalArgumentMessage("Failed requirement.");
                                            return null;
                                        }
                                        File[] children = directory.listFiles();
                                        if (children != null) {
                                            // Only direct child folders whose canonical parent is
                                            // this folder are swept, so links pointing outside it
                                            // are never followed.
                                            ArrayList directories = new ArrayList();
                                            for (File file : children) {
                                                if (file.isDirectory() && Equality.equal(file.getCanonicalFile().getParentFile(), canonical)) {
                                                    directories.add(file);
                                                }
                                            }
                                            Iterator it = directories.iterator();
                                            while (it.hasNext()) {
                                                File staleDirectory = (File) it.next();
                                                boolean inUse;
                                                // The tracked check takes the manager lock because
                                                // this class adds and reads entries under that same
                                                // lock.
                                                synchronized (SharedFileManager.INSTANCE) {
                                                    inUse = SharedFileManager.sharedFiles.containsKey(staleDirectory.getName());
                                                }
                                                // Remove leftover entry folders that are no longer tracked and older than ten minutes.
                                                if (!inUse && System.currentTimeMillis() - staleDirectory.lastModified() > 600000) {
                                                    // Only regular files directly inside are deleted;
                                                    // File.delete then removes the folder only when it
                                                    // is empty, so one holding nested folders stays.
                                                    File[] staleFiles = staleDirectory.listFiles();
                                                    if (staleFiles != null) {
                                                        ArrayList staleList = new ArrayList();
                                                        for (File child : staleFiles) {
                                                            if (child.isFile() && Equality.equal(child.getCanonicalFile().getParentFile(), staleDirectory.getCanonicalFile())) {
                                                                staleList.add(child);
                                                            }
                                                        }
                                                        Iterator staleIterator = staleList.iterator();
                                                        while (staleIterator.hasNext()) {
                                                            File staleFile = (File) staleIterator.next();
                                                            staleFile.delete();
                                                        }
                                                    }
                                                    staleDirectory.delete();
                                                }
                                            }
                                        }
                                        // mkdir fails when the folder already exists, so a name
                                        // clash is rejected instead of sharing a folder.
                                        File entryDirectory = new File(directory, id);
                                        if (!entryDirectory.mkdir()) {
                                            MethodCallHandler.throwIllegalArgumentMessage("Failed requirement.");
                                            return null;
                                        }
                                        // This rejects a sanitized name that still resolves
                                        // outside the entry folder, such as one that climbs to a
                                        // parent.
                                        File canonicalFile = new File(entryDirectory, fileName).getCanonicalFile();
                                        if (!Equality.equal(canonicalFile.getParentFile(), entryDirectory.getCanonicalFile())) {
                                            MethodCallHandler.throwIllegalArgumentMessage("Failed requirement.");
                                            return null;
                                        }
                                        try {
                                            KotlinFiles.writeBytes(canonicalFile, bytes);
                                            // The identity check runs after the bytes are written,
                                            // so a failure here still triggers the cleanup below.
                                            SharedFileManager.requireIdentity(context, requirement);
                                            // Preview entries live 35 seconds and share entries
                                            // ten minutes, counted on the elapsedRealtime clock,
                                            // which keeps running in deep sleep and ignores
                                            // wall-clock changes.
                                            long ttlMs = Equality.equal(action, "preview") ? 35000L : 600000L;
                                            synchronized (manager) {
                                                Map map = SharedFileManager.sharedFiles;
                                                // At most 32 entries can be tracked; the 33rd
                                                // request throws here, inside the try, so its
                                                // freshly written file and folder are removed.
                                                if (map.size() >= 32) {
                                                    throw new IllegalArgumentException("Finish an existing file action first.");
                                                }
                                                map.put(id, new PreviewEntry(canonicalFile, fileName, mimeType, action, requirement, SystemClock.elapsedRealtime() + ttlMs));
                                            }
                                            Context applicationContext = context.getApplicationContext();
                                            Handler handler = (Handler) SharedFileManager.handlerProvider.get();
                                            // The expiry job is posted 50 ms after the entry's
                                            // lifetime, e.g. 35050 ms for a preview, so it runs
                                            // only once expiresAt has passed.
                                            handler.postDelayed(new ExpiryJob(0, applicationContext, id), ttlMs + 50);
                                            return id;
                                        } catch (Exception writeError) {
                                            // Cleanup deletes the written file and then its entry
                                            // folder, and rethrows the original error.
                                            canonicalFile.delete();
                                            File parentFile = canonicalFile.getParentFile();
                                            if (parentFile != null) {
                                                parentFile.delete();
                                            }
                                            throw writeError;
                                        }
                                    }
                                    // Reached only when the cache subfolder neither exists nor
                                    // could be created.
                                    MethodCallHandler.throwIllegalArgumentMessage("Failed requirement.");
                                    return null;
                                }
                                // Reached when bytes is missing or not a byte array.
                                CheckFailures.error("Open this shared file again.");
                                return null;
                            case "renewBusinessLibraryPreview":
                                SharedFileManager fileManager = SharedFileManager.INSTANCE;
                                // The whole renewal runs under the manager lock so the entry
                                // cannot be removed or replaced between lookup and update.
                                synchronized (fileManager) {
                                    Object rawHandle = params.get("handle");
                                    String renewHandle = null;
                                    if (rawHandle instanceof String) {
                                        renewHandle = (String) rawHandle;
                                    }
                                    // An absent or unknown handle is not an error: the method
                                    // simply returns false.
                                    if (renewHandle != null && SharedFileManager.sharedFiles.get(renewHandle) != null) {
                                        PreviewEntry entry = fileManager.openShare(context, renewHandle, "preview");
                                        // Renewal requires the same scope the entry was created
                                        // with; a mismatch throws before expiresAt changes.
                                        if (!entry.scope.equals(SharedFileManager.readRequirement(context, params))) {
                                            throw new IllegalArgumentException("Failed requirement.");
                                        }
                                        // Renewal sets a fresh 35-second deadline from now rather
                                        // than adding to the old one.
                                        entry.expiresAt = SystemClock.elapsedRealtime() + 35000;
                                        renewed = true;
                                    }
                                }
                                return renewed;
                            case "saveBusinessLibraryDownload":
                                SharedFileManager saveManager = SharedFileManager.INSTANCE;
                                FenceScopeKey saveRequirement = SharedFileManager.readRequirement(context, params);
                                Object rawSaveHandle = params.get("handle");
                                String handle = null;
                                if (rawSaveHandle instanceof String) {
                                    handle = (String) rawSaveHandle;
                                }
                                if (handle == null) {
                                    CheckFailures.error("Choose a destination.");
                                    return null;
                                }
                                Destination destinationTarget;
                                synchronized (saveManager) {
                                    // The pending destination is removed before it is checked, so
                                    // it is consumed once: a wrong scope, an expired deadline or a
                                    // later failure all require choosing a destination again.
                                    destinationTarget = (Destination) SharedFileManager.pendingShareKeys.remove(handle);
                                }
                                if (destinationTarget == null) {
                                    CheckFailures.error("Choose a destination again.");
                                    return null;
                                } else if (!destinationTarget.scope.equals(saveRequirement) || destinationTarget.until < SystemClock.elapsedRealtime()) {
                                    MethodCallHandler.throwIllegalArgumentMessage("Choose a destination again.");
                                    return null;
                                } else {
                                    Object rawDownload = params.get("bytes");
                                    byte[] download = null;
                                    if (rawDownload instanceof byte[]) {
                                        download = (byte[]) rawDownload;
                                    }
                                    if (download != null) {
                                        if (download.length > 20971520) {
                                            MethodCallHandler.throwIllegalArgumentMessage("Failed requirement.");
                                            return null;
                                        }
                                        // The identity is confirmed before the destination is
                                        // opened, then again during the copy.
                                        SharedFileManager.requireIdentity(context, saveRequirement);
                                        // Mode wt opens the destination for writing and truncates
                                        // it, so a shorter download does not leave old trailing
                                        // bytes.
                                        OutputStream output = context.getContentResolver().openOutputStream(destinationTarget.uri, "wt");
                                        if (output == null) {
                                            CheckFailures.error("Cannot write to this destination.");
                                            return null;
                                        }
                                        try {
                                            int written = 0;
                                            long lastHeartbeat = 0L;
                                            // The copy goes in 64 KiB chunks, e.g. 150000 bytes as
                                            // 65536, 65536 and 18928; an empty array skips the
                                            // loop and leaves the destination empty but still
                                            // returns true.
                                            while (written < download.length) {
                                                long now = SystemClock.elapsedRealtime();
                                                // lastHeartbeat starts at 0, so the first chunk
                                                // always rechecks identity; afterwards it rechecks
                                                // at most once every 750 ms, between chunks.
                                                if (now >= lastHeartbeat) {
                                                    SharedFileManager.requireIdentity(context, saveRequirement);
                                                    lastHeartbeat = now + 750;
                                                }
                                                int count = Math.min(65536, download.length - written);
                                                output.write(download, written, count);
                                                written += count;
                                            }
                                        } catch (Throwable th) {
                                            MapUtils.closeSuppressed(output, th);
                                            throw th;
                                        }
                                        output.close();
                                        return Boolean.TRUE;
                                    } else {
                                        CheckFailures.error("Download this file again.");
                                        return null;
                                    }
                                }
                            case "readBusinessOfficePreview":
                                SharedFileManager previewManager = SharedFileManager.INSTANCE;
                                Object rawPreviewHandle = params.get("handle");
                                String previewHandle = null;
                                if (rawPreviewHandle instanceof String) {
                                    previewHandle = (String) rawPreviewHandle;
                                }
                                // A missing handle fails before openShare is consulted.
                                if (previewHandle == null) {
                                    CheckFailures.error("Open this shared file again.");
                                    return null;
                                }
                                PreviewEntry officeEntry = previewManager.openShare(context, previewHandle, "preview");
                                // The stored scope must match the caller's requirement before the
                                // file is read.
                                if (!SharedFileManager.readRequirement(context, params).equals(officeEntry.scope)) {
                                    MethodCallHandler.throwIllegalArgumentMessage("Failed requirement.");
                                    return null;
                                }
                                String extension = null;
                                String officeMime = officeEntry.mimeType;
                                // The hash switch only narrows the candidates; each case still
                                // compares the full MIME string, so only the three Office Open XML
                                // types map to pptx, docx or xlsx and anything else leaves
                                // extension null.
                                switch (officeMime.hashCode()) {
                                    case -1073633483:
                                        if (officeMime.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                                            extension = "pptx";
                                            break;
                                        }
                                        break;
                                    case -1050893613:
                                        if (officeMime.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                                            extension = "docx";
                                            break;
                                        }
                                        break;
                                    case 1993842850:
                                        if (officeMime.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                                            extension = "xlsx";
                                            break;
                                        }
                                        break;
                                }
                                if (extension == null) {
                                    CheckFailures.error("An in-app preview is unavailable for this file type.");
                                    return null;
                                }
                                Object extractOfficeText = MediaPreviews.extractOfficeText(officeEntry.file, extension);
                                // openShare is called again after extraction and its result
                                // discarded; if it throws there, the extracted text is not
                                // returned.
                                previewManager.openShare(context, previewHandle, "preview");
                                return extractOfficeText;
                        }
                    }
                    // Any other method name, including a null one, ends here: the share under
                    // handle, or under the empty string when absent, is removed and true is
                    // returned.
                    SharedFileManager releaseManager = SharedFileManager.INSTANCE;
                    String releaseHandle = MainActivity.argOrDefault(methodCall, "handle", "");
                    releaseManager.removeShare(context, releaseHandle);
                    return Boolean.TRUE;
            }
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    /**
     * Imports the shared recording only when the caller confirms it and names the pending offer;
     * once the id matches, that offer is consumed whether or not the import goes ahead.
     */
    private final Object importSharedFile() throws IOException {
        MainActivity activity = this.activity;
        Map args = this.args;
        ArgumentMap call = this.call;
        int i = MainActivity.STATE;
        SharedIntentHandler handler = (SharedIntentHandler) activity.intentParserLazy.get();
        String shareId = MainActivity.argOrDefault(call, "shareId", "");
        handler.getClass();
        // The import proceeds only when confirmed is Boolean.TRUE; a missing value is refused.
        if (!Equality.equal(args.get("confirmed"), Boolean.TRUE)) {
            MethodCallHandler.throwIllegalArgumentMessage("Review the shared recording before importing.");
            return null;
        }
        Offer offer;
        // Taking and clearing the offer under the handler lock lets only one call claim a given
        // share.
        synchronized (handler) {
            offer = handler.recording;
            if (offer == null || !offer.id.equals(shareId)) {
                throw new IllegalArgumentException("Share the recording again from the Phone app.");
            }
            // The offer is cleared before the age check, so an expired share is also discarded and
            // must be sent again.
            handler.recording = null;
        }
        // Shares older than 600000 ms, ten minutes on elapsedRealtime, are refused.
        if (SystemClock.elapsedRealtime() - offer.createdAt < 600000) {
            SerializablePattern serializablePattern = CallRecordingImporter.TEMP_NAME_FILTER;
            return CallRecordingImporter.importRecording(handler.context, offer.uri, new PendingAction(2, handler, args, offer));
        }
        MethodCallHandler.throwIllegalArgumentMessage("This share expired. Share the recording again from the Phone app.");
        return null;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so it never fails and the original throwable is
        // thrown as is; callers write throw before the call only to satisfy flow analysis.
        throw (T) thrown;
    }
}
