/*
 * Imports files picked through Android's document picker into app library files, and keeps an
 * encrypted JSON store, device-media-sources.bin, with two arrays: folder "sources" and pending
 * "imports", each entry tagged with identity and workspace. Every load-modify-save of that store
 * runs under lock, and releaseImport is also called from code that already holds the lock, which
 * works because Java monitors are reentrant. importFiles drives a batch: it checks the session
 * against crm.bin, sweeps imports older than a day, then reads each Uri's metadata with
 * queryFileInfo and streams it through copyIntoImport. copyIntoImport records the import before
 * copying and releases it through releaseImport on any failure. verifySession runs again between
 * steps, so a change of account or business part way through stops the work.
 */
package unnamed;

import android.content.Context;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AttachmentImports {
    /**
     * Held for a whole load-modify-save of the store, so two callers cannot load the same store
     * and overwrite each other's save; removeSources also prunes cache while holding it.
     */
    public static final Object lock = new Object();
    /**
     * Entries are removed by removeSources with a ScopeMatcher built from its workspace and
     * identity filters.
     */
    public static final LinkedHashMap cache = new LinkedHashMap<>();
    /**
     * The same map as cache: device-folder search hits (CachedFile) by handle.
     */
    public static final LinkedHashMap releasedFiles = cache;
    /**
     * Extension-to-MIME table used in both directions: resolveMimeType looks up a lower-case
     * extension, and copyIntoImport searches the values to choose an extension for the stored
     * copy. A type outside this table cannot be imported and ends as unsupported_type. Both jpg
     * and jpeg map to image/jpeg, so the reverse search takes whichever of the two the map yields
     * first.
     */
    public static final Map mimeTypesByExtension =
            MapUtils.mapOf(new Pair[]{new Pair("jpg", "image/jpeg"), new Pair("jpeg", "image/jpeg"), new Pair("png", "image/png"), new Pair("webp", "image/webp"), new Pair("gif", "image/gif"), new Pair("heic", "image/heic"), new Pair("heif", "image/heif"), new Pair("bmp", "image/bmp"), new Pair("pdf", "application/pdf"), new Pair("txt", "text/plain"), new Pair("csv", "text/csv"), new Pair("tsv", "text/tab-separated-values"), new Pair("md", "text/markdown"), new Pair("json", "application/json"), new Pair("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"), new Pair("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"), new Pair("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"), new Pair("mp3", "audio/mpeg"), new Pair("m4a", "audio/mp4"), new Pair("wav", "audio/wav"), new Pair("ogg", "audio/ogg"), new Pair("aac", "audio/aac"), new Pair("flac", "audio/flac"), new Pair("mp4", "video/mp4"), new Pair("webm", "video/webm"), new Pair("mov", "video/quicktime"), new Pair("3gp", "video/3gpp")});
    /**
     * Distinct MIME values: going through a set means image/jpeg appears once. getMimeTypes
     * returns this same array instance, so every caller shares it.
     */
    public static final String[] mimeTypes = (String[]) ListUtils.toList(ListUtils.toSet(mimeTypesByExtension.values())).toArray(new String[0]);

    /**
     * Confirms that the caller's expectedIdentity and expectedWorkspaceId still equal the
     * signed-in cloud user and the active business from crm.bin. On a match it returns both, with
     * the scope key built from the same JSON. A mismatch throws the "account or business changed"
     * message. Checked exceptions pass through sneakyThrow unchanged.
     */
    public static AccountSession readSession(Context context, Map map) {
        try {
            String userId = CloudAccountManager.getCloudUserId(context);
            LocalDataStore localDataStore = LocalDataStore.instance;
            String read = localDataStore.readEncrypted(context, "crm.bin");
            // A missing crm.bin is parsed as an empty object, so its absence never fails the JSON
            // parse itself.
            if (read == null) {
                read = "{}";
            }
            JSONObject jSONObject = new JSONObject(read);
            String activeBusinessId = CloudAccountManager.getActiveBusinessId(jSONObject);
            if (Equality.isEqual(map.get("expectedIdentity"), userId) && Equality.isEqual(map.get("expectedWorkspaceId"), activeBusinessId)) {
                AudioPreparer audioPreparer = AudioPreparer.INSTANCE;
                return new AccountSession(userId, activeBusinessId, AudioPreparer.buildScopeKey(context, jSONObject));
            }
            MethodCallHandler.throwIllegalArgumentMessage("The account or business changed. Open file selection again.");
            return null;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Stricter than readSession: besides identity and workspace, it recomputes the scope key and
     * requires it to equal scope3.fence. It returns quietly on a match and throws otherwise. The
     * import path calls it before, during and after each copy, so a switch of account or business
     * stops work at the next check.
     */
    public static void verifySession(Context context, FileSelectionScope scope3) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        LocalDataStore localDataStore = LocalDataStore.instance;
        String read = localDataStore.readEncrypted(context, "crm.bin");
        if (read == null) {
            read = "{}";
        }
        JSONObject jSONObject = new JSONObject(read);
        if (CloudAccountManager.getCloudUserId(context).equals(scope3.identity) && CloudAccountManager.getActiveBusinessId(jSONObject).equals(scope3.workspace)) {
            AudioPreparer audioPreparer = AudioPreparer.INSTANCE;
            if (AudioPreparer.buildScopeKey(context, jSONObject).equals(scope3.fence)) {
                return;
            }
        }
        MethodCallHandler.throwIllegalArgumentMessage("The account or business changed. Open file selection again.");
    }

    /**
     * Returns the decrypted store, or an empty one when nothing is saved, with both "sources" and
     * "imports" arrays present, so getJSONArray and readJsonArray callers never meet a missing
     * key. Arrays added here exist only in memory until saveStore runs.
     */
    public static JSONObject loadStore(Context context) throws JSONException {
        LocalDataStore localDataStore = LocalDataStore.instance;
        String read = localDataStore.readEncrypted(context, "device-media-sources.bin");
        if (read == null) {
            read = "{}";
        }
        JSONObject jSONObject = new JSONObject(read);
        if (!jSONObject.has("sources")) {
            jSONObject.put("sources", new JSONArray());
        }
        if (!jSONObject.has("imports")) {
            jSONObject.put("imports", new JSONArray());
        }
        return jSONObject;
    }

    /**
     * Encrypts and writes the whole store, but refuses it when its UTF-8 form exceeds 524288 bytes
     * (512 KiB). The refusal throws before anything is written, so the previously saved store
     * stays in place.
     */
    public static void saveStore(Context context, JSONObject jSONObject) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] jSONObject2 = jSONObject.toString().getBytes(Charsets.UTF_8);
        if (jSONObject2.length <= 524288) {
            LocalDataStore localDataStore = LocalDataStore.instance;
            String jSONObject3 = jSONObject.toString();
            localDataStore.writeEncrypted(context, jSONObject3, "device-media-sources.bin");
        } else {
            MethodCallHandler.throwIllegalArgumentMessage("Remove an unused file source before adding another.");
        }

    }

    /**
     * Copies each element of the named array into a list in array order. An empty array gives an
     * empty list, and an element that is not an object makes getJSONObject throw.
     */
    public static ArrayList readJsonArray(String str, JSONObject jSONObject) throws JSONException {
        IntRange until = RangeUtils.until(0, jSONObject.getJSONArray(str).length());
        ArrayList arrayList = new ArrayList(CollectionUtils.capacityOf(until));
        Iterator<Integer> it = until.iterator();
        while (((IntRangeIterator) it).hasNext) {
            arrayList.add(jSONObject.getJSONArray(str).getJSONObject(((IntRangeIterator) it).nextInt()));
        }
        return arrayList;
    }

    /**
     * Reads the name, the size and, for document URIs, the last-modified time from the provider,
     * then resolves the MIME type. Only content URIs with a non-blank authority are accepted.
     * Results are normalised: the name is sanitised (null becomes "Document"), and a negative size
     * or a non-positive timestamp becomes null, so FileMeta uses null for unknown.
     */
    public static FileMeta queryFileInfo(Context context, Uri uri) throws IOException {
        String[] strArr;
        Long l;
        Long l2;
        Long lastModified;
        String sanitizeFileName;
        String authority = uri.getAuthority();
        if (!Equality.isEqual(uri.getScheme(), "content") || authority == null || KotlinTextUtils.isBlank(authority)) {
            MethodCallHandler.throwIllegalArgumentMessage("Choose a file from Android's document picker.");
            return null;
        }
        // last_modified is a DocumentsContract column, so it is requested only for document URIs;
        // other providers are asked for just the display name and size.
        boolean isDocumentUri = DocumentsContract.isDocumentUri(context, uri);
        if (isDocumentUri) {
            strArr = new String[]{"_display_name", "_size", "last_modified"};
        } else {
            strArr = new String[]{"_display_name", "_size"};
        }
        Cursor query = context.getContentResolver().query(uri, strArr, null, null, null);
        if (query != null) {
            try {
                // A cursor with no rows means the document is gone. A null cursor throws the
                // same message.
                if (!query.moveToFirst()) {
                    throw new IllegalArgumentException("This file is no longer available.");
                }
                // Columns are read by position, in the order of strArr: 0 is the name, 1 the size,
                // 2 last_modified.
                String string = query.getString(0);
                if (string == null) {
                    string = "Document";
                }
                sanitizeFileName = sanitizeFileName(string);
                if (query.isNull(1)) {
                    l = null;
                } else {
                    l = Long.valueOf(query.getLong(1));
                }
                // Example: a provider reporting -1 for an unknown size gives l = -1 and l2 = null.
                // importFiles then skips its size checks, and copyIntoImport enforces the limits
                // while streaming.
                if (l != null) {
                    if (l.longValue() >= 0) {
                        l2 = l;
                    } else {
                        l2 = null;
                    }
                } else {
                    l2 = null;
                }
                // Column 2 exists only when isDocumentUri is true, so that flag is tested before
                // isNull(2) is called.
                Long valueOf = (isDocumentUri && !query.isNull(2)) ? Long.valueOf(query.getLong(2)) : null;
                lastModified = (valueOf != null && valueOf.longValue() > 0) ? valueOf : null;
            } catch (Throwable th) {
                // Closes the cursor before rethrowing; on the normal path it is closed after the
                // try instead.
                MapUtils.closeSuppressed(query, th);
                throw th;
            }
            query.close();
            // The type is resolved after the cursor is closed. A type outside the table throws
            // unsupported_type.
            String resolveMimeType = resolveMimeType(sanitizeFileName, context.getContentResolver().getType(uri));
            if (resolveMimeType == null) {
                CheckFailures.error("unsupported_type");
                return null;
            }
            return new FileMeta(sanitizeFileName, resolveMimeType, l2, lastModified);
        } else {
            CheckFailures.error("This file is no longer available.");
            return null;
        }
    }

    /**
     * Returns true only when a persisted grant names exactly this Uri and includes read access.
     * The test is plain Uri equality, so a grant under another Uri does not match.
     */
    public static boolean hasPersistedPermission(Context context, Uri uri) {
        List persistedUriPermissions = context.getContentResolver().getPersistedUriPermissions();
        if (persistedUriPermissions.isEmpty()) {
            return false;
        }
        Iterator it = persistedUriPermissions.iterator();
        while (it.hasNext()) {
            UriPermission uriPermission = (UriPermission) it.next();
            if (Equality.isEqual(uriPermission.getUri(), uri) && uriPermission.isReadPermission()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: "report\nQ1.pdf" becomes "report Q1.pdf". A name made only of tabs and newlines
     * turns into spaces, trims to empty and falls back to "Document". Truncation to 240 runs after
     * the trim.
     */
    public static String sanitizeFileName(String str) {
        Pattern compile = Pattern.compile("[\\p{Cntrl}]");
        String replaceAll = compile.matcher(str).replaceAll(" ");
        String obj = KotlinTextUtils.trim(replaceAll).toString();
        String truncate = KotlinTextUtils.truncate(240, obj);
        if (KotlinTextUtils.isBlank(truncate)) {
            return "Document";
        }
        return truncate;
    }

    /**
     * Prefers the provider's type, but only when it is one of the table's values; otherwise it
     * falls back to the extension after the name's last dot. Example: "Text/Plain; charset=utf-8"
     * becomes "text/plain" and is used. "application/octet-stream" with the name "scan.PDF" falls
     * back to "pdf" and yields "application/pdf". A name without a dot gives an empty extension
     * and a null result.
     */
    public static String resolveMimeType(String str, String str2) {
        String obj = null;
        String lowerCase = str2 != null ? KotlinTextUtils.substringBefore(str2, ';').toLowerCase(Locale.ROOT) : null;
        String trim = lowerCase != null ? KotlinTextUtils.trim(lowerCase).toString() : null;
        Map map = mimeTypesByExtension;
        if (trim != null) {
            if (map.values().contains(trim)) {
                obj = trim;
            }
            if (obj != null) {
                return obj;
            }
        }
        String lowerCase2 = KotlinTextUtils.substringAfterLast(str, '.', "").toLowerCase(Locale.ROOT);
        return (String) map.get(lowerCase2);
    }

    /**
     * A null filter matches anything, so passing two nulls matches every entry. A missing field
     * reads as an empty string through optString.
     */
    public static final boolean matchesScope(String str, String str2, JSONObject jSONObject) {
        return (str == null || Equality.isEqual(jSONObject.optString("workspace"), str)) && (str2 == null || Equality.isEqual(jSONObject.optString("identity"), str2));
    }

    /**
     * Unlike matchesScope, there is no wildcard: both identity and workspace must equal the
     * session's.
     */
    public static boolean matchesSession(JSONObject jSONObject, FileSelectionScope scope3) {
        return Equality.isEqual(jSONObject.optString("identity"), scope3.identity) && Equality.isEqual(jSONObject.optString("workspace"), scope3.workspace);
    }

    public static String[] getMimeTypes() {
        return mimeTypes;
    }

    /**
     * Removes every source and pending import matching the workspace (str) and identity (str2)
     * filters. It then releases URI grants that no remaining source needs and drops matching cache
     * entries. Mask bit 2 clears the workspace filter and bit 4 the identity filter. With mask 6
     * both are null and everything is removed. Example: mask 2 with identity "u1" removes u1's
     * entries across all workspaces.
     */
    public static void removeSources(Context context, String str, String str2, int i) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        String str3 = null;
        // The whole cleanup stays under lock. The nested releaseImport calls take the same monitor
        // again, which Java allows for the thread that already owns it.
        synchronized (lock) {
            JSONObject loadStore = loadStore(context);
            ArrayList readJsonArray = readJsonArray("sources", loadStore);
            String str4 = (i & 2) != 0 ? null : str;
            if ((i & 4) == 0) {
                str3 = str2;
            }
            ArrayList arrayList = new ArrayList();
            for (Object obj : readJsonArray) {
                if (matchesScope(str4, str3, (JSONObject) obj)) {
                    arrayList.add(obj);
                }
            }
            ArrayList arrayList2 = new ArrayList();
            for (Object obj2 : readJsonArray) {
                if (!matchesScope(str4, str3, (JSONObject) obj2)) {
                    arrayList2.add(obj2);
                }
            }
            // The kept sources are saved before any grant is released, so a refused or failed save
            // leaves both the grants and the store unchanged.
            loadStore.put("sources", new JSONArray(arrayList2));
            saveStore(context, loadStore);
            releaseUnusedPermissions(context, arrayList, arrayList2);
            Set entrySet = cache.entrySet();
            MutableCollectionUtils.removeIf(entrySet, new ScopeMatcher(1, str4, str3), true);
            // Imports are read from loadStore's in-memory object, whose imports array is still the
            // original. Ids are collected first and then released one by one; releaseImport loads
            // and saves the store itself each time.
            ArrayList readJsonArray2 = readJsonArray("imports", loadStore);
            ArrayList arrayList3 = new ArrayList();
            for (Object obj3 : readJsonArray2) {
                if (matchesScope(str4, str3, (JSONObject) obj3)) {
                    arrayList3.add(obj3);
                }
            }
            ArrayList arrayList4 = new ArrayList(CollectionUtils.capacityOf(arrayList3));
            for (Object obj4 : arrayList3) {
                arrayList4.add(((JSONObject) obj4).getString("id"));
            }
            Iterator it = arrayList4.iterator();
            while (it.hasNext()) {
                releaseImport(context, (String) it.next());
            }
        }

    }

    /**
     * Releases the read grant of each distinct URI among the removed sources (list), unless a kept
     * source (list2) still names it. An empty list2 means nothing is kept, so every removed URI is
     * released. A failure while releasing one URI is swallowed, so the remaining URIs are still
     * processed.
     */
    public static void releaseUnusedPermissions(Context context, List list, ArrayList list2) throws JSONException {
        ArrayList arrayList = new ArrayList(CollectionUtils.capacityOf(list));
        Iterator it = list.iterator();
        while (it.hasNext()) {
            arrayList.add(((JSONObject) it.next()).getString("uri"));
        }
        Iterator it2 = ListUtils.toList(ListUtils.toSet(arrayList)).iterator();
        while (it2.hasNext()) {
            Object next = it2.next();
            boolean z = true;
            String str = (String) next;
            if (!list2.isEmpty()) {
                Iterator it3 = list2.iterator();
                // Walks list2 until a source with the same uri turns up; running out of entries
                // without a match sets z to false.
                do {
                    if (!it3.hasNext()) {
                        z = false;
                        break;
                    }
                } while (!Equality.isEqual(((JSONObject) it3.next()).optString("uri"), str));
                // Still referenced by a remaining source, so the grant is kept.
                if (z) {
                    continue;
                }
            }
            try {
                // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, the only mode released here.
                context.getContentResolver().releasePersistableUriPermission(Uri.parse(str), 1);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Imports a batch of Uris and returns {cancelled: false, items}. Each Uri gets one item with
     * its request index and a status: "ready" (the copy details plus importId) or "failed" (name,
     * mime, size and an error code). A problem with one file becomes a failed item. A session
     * mismatch before, between or after files aborts the batch, releases every import already
     * copied in it, and propagates.
     */
    public static Map importFiles(Context context, FileSelectionScope scope3, ArrayList arrayList, Limits limits, MultiActionTask multiActionTask) {
        try {
            // The batch is refused when it is empty, larger than limits.count, or holds the same
            // Uri twice, since the set would then be smaller. In that case it throws.
            if (!arrayList.isEmpty() && arrayList.size() <= limits.count
                    && arrayList.size() == ListUtils.toList(ListUtils.toSet(arrayList)).size()) {
                // Checked before the sweep, so a stale session changes nothing in the store.
                verifySession(context, scope3);
                ArrayList expiredIds;
                // Expired ids are collected under lock but released after it, each releaseImport
                // call taking the lock itself.
                synchronized (lock) {
                    ArrayList imports = readJsonArray("imports", loadStore(context));
                    ArrayList expired = new ArrayList();
                    for (Object obj : imports) {
                        // Pending imports older than one day are dropped.
                        if (((JSONObject) obj).optLong("createdAt") < System.currentTimeMillis() - 86400000L) {
                            expired.add(obj);
                        }
                    }
                    expiredIds = new ArrayList(CollectionUtils.capacityOf(expired));
                    for (Object obj : expired) {
                        expiredIds.add(((JSONObject) obj).getString("id"));
                    }
                }
                for (Object id : expiredIds) {
                    releaseImport(context, (String) id);
                }
                ArrayList arrayList2 = new ArrayList();
                ArrayList arrayList3 = new ArrayList();
                try {
                    int i2 = 0;
                    long total = 0;
                    for (Object obj : arrayList) {
                        // i2 is the Uri's position in the request, reported as index whether the
                        // file succeeds or fails.
                        int i4 = i2 + 1;
                        if (i2 < 0) {
                            ArrayUtils.throwIndexOverflow();
                        }
                        Uri uri = (Uri) obj;
                        verifySession(context, scope3);
                        // Defaults reported in a failed item when the failure comes before the
                        // metadata is known.
                        String str = "Document";
                        String str2 = "application/octet-stream";
                        long j = 0;
                        try {
                            if (multiActionTask != null) {
                                multiActionTask.handle(uri);
                            }
                            FileMeta queryFileInfo = queryFileInfo(context, uri);
                            str = queryFileInfo.name;
                            str2 = queryFileInfo.mimeType;
                            Long l = queryFileInfo.size;
                            if (l != null) {
                                j = l.longValue();
                            }
                            // Checks run in this order: the images-only type, the per-file size of
                            // 1 to 20971520 bytes (20 MiB), then the remaining batch budget. A
                            // reported size of 0 fails here as file_too_large, whereas a zero-byte
                            // stream of unknown size fails later as empty_file.
                            if (limits.imagesOnly && !str2.startsWith("image/")) {
                                throw new IllegalArgumentException("unsupported_type");
                            }
                            if (queryFileInfo.size != null) {
                                long size = queryFileInfo.size.longValue();
                                if (1 > size || size >= 20971521) {
                                    throw new IllegalArgumentException("file_too_large");
                                }
                            }
                            // Example: with limits.bytes at 50 MiB and 45 MiB already imported, a
                            // 6 MiB file fails with total_too_large, while a later 4 MiB file can
                            // still succeed.
                            if (queryFileInfo.size != null) {
                                if (queryFileInfo.size.longValue() > limits.bytes - total) {
                                    throw new IllegalArgumentException("total_too_large");
                                }
                            }
                            // The remaining budget is passed on, so copyIntoImport can stop a file
                            // whose real length exceeds it. total grows by the bytes actually
                            // copied, not by the reported size.
                            Map copyIntoImport = copyIntoImport(context, scope3, uri, queryFileInfo, limits.bytes - total, multiActionTask);
                            long longValue = ((Long) copyIntoImport.get("size")).longValue();
                            total += longValue;
                            String str5 = (String) copyIntoImport.get("importId");
                            arrayList2.add(str5);
                            arrayList3.add(MapUtils.merge(copyIntoImport, MapUtils.mapOf(new Pair[]{new Pair("index", Integer.valueOf(i2)), new Pair("status", "ready")})));
                        } catch (Exception e) {
                            // The session is checked again first. If it no longer matches, this
                            // throw escapes to the outer catch and the whole batch is undone
                            // instead of recording a failed item.
                            verifySession(context, scope3);
                            String message = e.getMessage();
                            // Only the four known codes pass through. A SecurityException becomes
                            // permission_changed; anything else, including "This file is no longer
                            // available." and the IllegalStateException "read_failed", becomes
                            // read_failed.
                            if (message != null && (message.equals("empty_file") || message.equals("total_too_large") || message.equals("unsupported_type") || message.equals("file_too_large"))) {
                                message = e.getMessage();
                            } else {
                                message = e instanceof SecurityException ? "permission_changed" : "read_failed";
                            }
                            String str6 = message;
                            arrayList3.add(MapUtils.mapOf(new Pair[]{new Pair("index", Integer.valueOf(i2)), new Pair("status", "failed"), new Pair("name", str), new Pair("mime", str2), new Pair("size", Long.valueOf(j)), new Pair("error", str6)}));
                        }
                        i2 = i4;
                    }
                    // A final session check, then each Uri goes to the handler once more, in
                    // request order.
                    verifySession(context, scope3);
                    if (multiActionTask != null) {
                        Iterator it2 = arrayList.iterator();
                        while (it2.hasNext()) {
                            multiActionTask.handle(it2.next());
                        }
                    }
                    return MapUtils.mapOf(new Pair[]{new Pair("cancelled", Boolean.FALSE), new Pair("items", arrayList3)});
                } catch (Exception e2) {
                    // Undoes the batch: every import copied so far is released. Failures during
                    // that cleanup are ignored, so the exception that caused the abort is the one
                    // rethrown.
                    Iterator it = arrayList2.iterator();
                    while (it.hasNext()) {
                        try {
                            releaseImport(context, (String) it.next());
                        } catch (Throwable th2) {
                        }
                    }
                    throw e2;
                }
            }
            // Reached for an empty, oversized or duplicated batch, before any import is swept or
            // copied.
            CheckFailures.error(StringFormat.format(limits.count, "Choose no more than ", " distinct files. Nothing was imported."));
            return null;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Validates the picker limits: maxItems from 1 to 20, maxTotalBytes from 1 to 52428800 (50
     * MiB, also the default when absent), and imagesOnly absent or Boolean. Example: {maxItems: 5}
     * gives (5, 52428800, false). {maxItems: 5, maxTotalBytes: 0} throws "Invalid attachment
     * selection limits.", and a string maxTotalBytes throws "Invalid attachment size limit.".
     */
    public static ImportLimits parseImportLimits(Map map) {
        long j;
        Object obj2 = map.get("maxItems");
        Integer num;
        // maxItems must be an Integer. Any other type, including Long, throws.
        if (obj2 instanceof Integer) {
            num = (Integer) obj2;
        } else {
            num = null;
        }
        if (num != null) {
            int intValue = num.intValue();
            if (map.get("maxTotalBytes") != null && !(map.get("maxTotalBytes") instanceof Integer) && !(map.get("maxTotalBytes") instanceof Long)) {
                MethodCallHandler.throwIllegalArgumentMessage("Invalid attachment size limit.");
                return null;
            }
            Object obj3 = map.get("maxTotalBytes");
            if (obj3 instanceof Number) {
                Number number = (Number) obj3;
                j = number.longValue();
            } else {
                j = 50 * 1024 * 1024;
            }
            if (1 <= intValue && intValue < 21 && 1 <= j && j < 52428801L && (map.get("imagesOnly") == null || (map.get("imagesOnly") instanceof Boolean))) {
                // imagesOnly is true only for Boolean.TRUE; when absent it is false.
                return new ImportLimits(intValue, j, Equality.isEqual(map.get("imagesOnly"), Boolean.TRUE));
            }
            MethodCallHandler.throwIllegalArgumentMessage("Invalid attachment selection limits.");
            return null;
        }
        CheckFailures.error("Choose the available attachment count.");
        return null;
    }

    /**
     * Verifies the session under lock, then returns the first stored source whose id equals str
     * and that belongs to this session. A missing source, or one from another identity or
     * workspace, throws "This folder grant was removed."
     */
    public static JSONObject findFolderGrant(Context context, FileSelectionScope scope3, String str) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        synchronized (lock) {
            verifySession(context, scope3);
            Object obj = null;
            Iterator it = readJsonArray("sources", loadStore(context)).iterator();
            while (it.hasNext()) {
                Object next = it.next();
                JSONObject jSONObject = (JSONObject) next;
                if (Equality.isEqual(jSONObject.optString("id"), str) && matchesSession(jSONObject, scope3)) {
                    obj = next;
                    break;
                }
            }
            JSONObject jSONObject2 = (JSONObject) obj;
            if (jSONObject2 != null) {
                return jSONObject2;
            }
            throw new IllegalStateException("This folder grant was removed.");
        }

    }

    /**
     * Copies one Uri into a new library file and returns name, mime, size (bytes copied), path and
     * importId. The import record is saved before any byte is written, so a copy that never
     * finishes leaves a record that importFiles sweeps after a day; any failure caught here
     * releases it at once. j is the remaining batch budget. When progressCallback is given, it is
     * called in place of the in-loop session check.
     */
    public static Map copyIntoImport(Context context, FileSelectionScope scope3, Uri uri, FileMeta fileMeta, long j, FrameHandler progressCallback) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        String str;
        Object match;
        Iterator it = mimeTypesByExtension.entrySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                match = null;
                break;
            }
            Object next = it.next();
            if (Equality.isEqual(((Map.Entry) next).getValue(), fileMeta.mimeType)) {
                match = next;
                break;
            }
        }
        Map.Entry entry = (Map.Entry) match;
        // The extension comes from the first table entry whose value equals the MIME type; "bin"
        // is the fallback when none matches.
        if (entry == null || (str = (String) entry.getKey()) == null) {
            str = "bin";
        }
        String uuid = UUID.randomUUID().toString();
        String str2 = uuid;
        // Example: application/pdf gives "assistant-import-<uuid>.pdf", a name that
        // releaseImport's pattern accepts; the same uuid is the import id.
        String str3 = "assistant-import-" + str2 + '.' + str;
        LocalDataStore localDataStore = LocalDataStore.instance;
        File libraryFile = LocalDataStore.libraryFile(context, str3);
        synchronized (lock) {
            verifySession(context, scope3);
            JSONObject jSONObject = loadStore(context);
            // The cap of 100 counts the whole imports array, so records from other identities and
            // workspaces count toward it too.
            if (jSONObject.getJSONArray("imports").length() >= 100) {
                throw new IllegalArgumentException("Finish saving existing imports first.");
            }
            JSONObject jSONObject2 = new JSONObject();
            JSONObject put = jSONObject2.put("id", str2);
            JSONObject put2 = put.put("path", str3);
            JSONObject put3 = put2.put("identity", scope3.identity);
            JSONObject put4 = put3.put("workspace", scope3.workspace);
            jSONObject.getJSONArray("imports").put(put4.put("createdAt", System.currentTimeMillis()));
            saveStore(context, jSONObject);
        }
        try {
            // Copy deadline: 30 seconds of elapsedRealtime from here, checked before each read.
            // Passing it ends as read_failed.
            long elapsedRealtime = SystemClock.elapsedRealtime() + 30000;
            InputStream openInputStream = context.getContentResolver().openInputStream(uri);
            if (openInputStream == null) {
                throw new IllegalStateException("read_failed");
            }
            long j2 = 0;
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(libraryFile);
                try {
                    // 32 KiB buffer. j3 starts at zero, so the first pass through the loop runs
                    // the session check or the callback.
                    byte[] bArr = new byte[32768];
                    long j3 = 0;
                    while (true) {
                        long elapsedRealtime2 = SystemClock.elapsedRealtime();
                        // Re-checks the session or reports progress at most every 250 ms.
                        if (elapsedRealtime2 - j3 >= 250) {
                            if (progressCallback == null) {
                                verifySession(context, scope3);
                            } else {
                                progressCallback.handle(uri);
                            }
                            j3 = elapsedRealtime2;
                        }
                        if (elapsedRealtime2 >= elapsedRealtime) {
                            throw new IllegalArgumentException("read_failed");
                        }
                        int read = openInputStream.read(bArr);
                        if (read < 0) {
                            break;
                        }
                        j2 += read;
                        // Limits are checked on the running total before the chunk is written, so
                        // the file never holds more than 20971520 bytes or more than j. Example:
                        // with j = 3145728 (3 MiB), the read that pushes the total past it throws
                        // total_too_large, and that chunk is not written.
                        if (j2 > 20971520) {
                            throw new IllegalArgumentException("file_too_large");
                        } else if (j2 > j) {
                            throw new IllegalArgumentException("total_too_large");
                        } else {
                            fileOutputStream.write(bArr, 0, read);
                        }
                    }
                } catch (Throwable th) {
                    MapUtils.closeSuppressed(fileOutputStream, th);
                    throw th;
                }
                fileOutputStream.close();
            } catch (Throwable th) {
                MapUtils.closeSuppressed(openInputStream, th);
                throw th;
            }
            openInputStream.close();
            // Post-copy checks: a zero-byte stream is empty_file. A reported size that differs
            // from the bytes read, or metadata re-read through queryFileInfo that differs from
            // fileMeta, counts as read_failed.
            if (j2 <= 0) {
                throw new IllegalArgumentException("empty_file");
            }
            verifySession(context, scope3);
            if (fileMeta.size != null && fileMeta.size.longValue() != j2) {
                throw new IllegalArgumentException("read_failed");
            }
            FileMeta queryFileInfo = queryFileInfo(context, uri);
            if (!fileMeta.equals(queryFileInfo)) {
                throw new IllegalArgumentException("read_failed");
            }
            verifySession(context, scope3);
            if (progressCallback != null) {
                progressCallback.handle(uri);
            }
            AudioPreparer audioPreparer = AudioPreparer.INSTANCE;
            // Links the stored path to the session's scope key; releaseImport removes this link.
            AudioPreparer.rememberOwner(str3, scope3.fence);
            return MapUtils.mapOf(new Pair[]{new Pair("name", fileMeta.name), new Pair("mime", fileMeta.mimeType), new Pair("size", Long.valueOf(j2)), new Pair("path", str3), new Pair("importId", str2)});
        } catch (Exception e) {
            try {
                releaseImport(context, str2);
            } catch (Throwable th) {
            }
            throw sneakyThrow(e);
        }

    }

    /**
     * Deletes a pending import's library file and record. It returns {released: false} for an
     * unknown id, and otherwise {released: true, savedFileKept}. The file is kept when saved chat
     * media already references its path. If collectMediaPaths returns null, nothing is touched and
     * it throws.
     */
    public static Map releaseImport(Context context, String str) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        synchronized (lock) {
            JSONObject jSONObject = loadStore(context);
            ArrayList readJsonArray = readJsonArray("imports", jSONObject);
            Object obj = null;
            Iterator it = readJsonArray.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                if (Equality.isEqual(((JSONObject) next).optString("id"), str)) {
                    obj = next;
                    break;
                }
            }
            JSONObject jSONObject2 = (JSONObject) obj;
            if (jSONObject2 == null) {
                return Collections.singletonMap("released", Boolean.FALSE);
            }
            Set collectMediaPaths = ChatPhotoHelper.collectMediaPaths(context);
            if (collectMediaPaths != null) {
                String string2 = jSONObject2.getString("path");
                // Only names in the two generated forms are touched; any other stored path throws
                // "Failed requirement." before any file is deleted.
                Pattern compile = Pattern.compile("(?:assistant-import|chat-original)-[0-9a-f-]{36}\\.[a-z0-9]+");
                if (compile.matcher(string2).matches()) {
                    LocalDataStore localDataStore = LocalDataStore.instance;
                    File libraryFile = LocalDataStore.libraryFile(context, string2);
                    // Proceeds when the file is kept, already missing or deleted. A failed delete
                    // throws and leaves the record in place, so cleanup can be tried again.
                    if (collectMediaPaths.contains(string2) || !libraryFile.exists() || libraryFile.delete()) {
                        ArrayList arrayList = new ArrayList();
                        for (Object obj3 : readJsonArray) {
                            // Removal is by object identity, so only the record found above is
                            // dropped, even if another record shares its id.
                            if ((JSONObject) obj3 != jSONObject2) {
                                arrayList.add(obj3);
                            }
                        }
                        jSONObject.put("imports", new JSONArray(arrayList));
                        saveStore(context, jSONObject);
                        AudioPreparer.fileOwners.remove(string2);
                        return MapUtils.mapOf(new Pair[]{new Pair("released", Boolean.TRUE), new Pair("savedFileKept", Boolean.valueOf(collectMediaPaths.contains(string2)))});
                    }
                    throw new IllegalArgumentException("The pending copy could not be removed. Try again.");
                }
                throw new IllegalArgumentException("Failed requirement.");
            }
            throw new IllegalStateException("Saved file references could not be checked. Try cleanup again.");
        }

    }

    /**
     * Registers an already-written camera photo, named chat-original-<36 chars>.<1 to 8 character
     * extension>, as a pending import for the current user and business, and returns the new
     * import id. The file must exist as a regular file, and str2 must equal the current scope key.
     * A bad name or a missing file throws "Failed requirement.", a changed scope asks for a new
     * photo, and the 100-import cap applies as in copyIntoImport.
     */
    public static String registerCameraPhoto(Context context, String str, String str2) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        synchronized (lock) {
            Pattern compile = Pattern.compile("chat-original-[0-9a-f-]{36}\\.[a-z0-9]{1,8}");
            if (compile.matcher(str).matches()) {
                LocalDataStore localDataStore = LocalDataStore.instance;
                File libraryFile = LocalDataStore.libraryFile(context, str);
                if (libraryFile.isFile()) {
                    String cloudUserId = CloudAccountManager.getCloudUserId(context);
                    String read = localDataStore.readEncrypted(context, "crm.bin");
                    if (read == null) {
                        read = "{}";
                    }
                    String activeBusinessId = CloudAccountManager.getActiveBusinessId(new JSONObject(read));
                    AudioPreparer audioPreparer = AudioPreparer.INSTANCE;
                    if (!AudioPreparer.currentScopeKey(context).equals(str2)) {
                        throw new IllegalArgumentException("The active business changed. Take the photo again.");
                    }
                    JSONObject jSONObject = loadStore(context);
                    if (jSONObject.getJSONArray("imports").length() >= 100) {
                        throw new IllegalArgumentException("Finish saving existing imports first.");
                    }
                    String uuid = UUID.randomUUID().toString();
                    String str4 = uuid;
                    JSONObject jSONObject2 = new JSONObject();
                    JSONObject put = jSONObject2.put("id", str4);
                    JSONObject put2 = put.put("path", str);
                    JSONObject put3 = put2.put("identity", cloudUserId);
                    JSONObject put4 = put3.put("workspace", activeBusinessId);
                    jSONObject.getJSONArray("imports").put(put4.put("createdAt", System.currentTimeMillis()));
                    saveStore(context, jSONObject);
                    return str4;
                }
            }
            throw new IllegalArgumentException("Failed requirement.");
        }

    }

    /**
     * The session check under the name MainActivity uses: the same as readSession.
     */
    public static AccountSession session(Context context, Map map) {
        return readSession(context, map);
    }

    /**
     * The import limits under the name MainActivity uses: the same as parseImportLimits.
     */
    public static ImportLimits limits(Map map) {
        return parseImportLimits(map);
    }

    /**
     * The distinct MIME types the picker offers; the same as getMimeTypes.
     */
    public static String[] mimeTypes() {
        return getMimeTypes();
    }

    /**
     * The store of sources and imports; the same as loadStore.
     */
    public static JSONObject readState(Context context) throws JSONException {
        return loadStore(context);
    }

    /**
     * Saves the store of sources and imports; the same as saveStore.
     */
    public static void writeState(Context context, JSONObject store) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        saveStore(context, store);
    }

    /**
     * The objects of the named array; the same as readJsonArray.
     */
    public static ArrayList objectList(String name, JSONObject store) throws JSONException {
        return readJsonArray(name, store);
    }

    /**
     * Whether a stored source or import belongs to the session; the same as matchesSession.
     */
    public static boolean belongsTo(JSONObject entry, FileSelectionScope scope) {
        return matchesSession(entry, scope);
    }

    /**
     * Removes the sources and imports of a workspace and identity; the same as removeSources (mask
     * bits 2 and 4 drop the workspace and identity filters).
     */
    public static void clearImports(Context context, String workspace, String identity, int mask) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        removeSources(context, workspace, identity, mask);
    }

    /**
     * Releases a pending import by id (releaseAssistantImport); the same as releaseImport.
     */
    public static Map lookupImport(Context context, String importId) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        return releaseImport(context, importId);
    }

    /**
     * The provider's current metadata of a picked file; the same as queryFileInfo.
     */
    public static FileMeta readFileMeta(Context context, Uri uri) throws IOException {
        return queryFileInfo(context, uri);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a caller write "throw sneakyThrow(th)", so the compiler sees a
        // throw while the original exception propagates unchanged.
        throw (T) thrown;
    }
}
