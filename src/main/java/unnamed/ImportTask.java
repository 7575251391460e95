/*
 * Runs one of six actions against a MainActivity, picked by step when call() runs, with arguments
 * taken from an ArgumentMap. Step 0 completes an attachment import under AttachmentImports.lock,
 * step 1 looks an import up, step 2 deletes a temporary import, step 3 removes a library file,
 * step 4 prunes caller drafts, and any other step schedules follow-up reminders. A missing string
 * argument becomes an empty string and a missing list becomes an empty list. Any Throwable raised
 * inside call() leaves the method unchanged.
 */
package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ImportTask implements Task {
    /**
     * Chooses the branch in call(); the two-argument constructor fixes it at 5, which falls
     * through to the default reminder-scheduling branch.
     */
    public final int step;
    public final ArgumentMap request;
    public final MainActivity activity;

    public ImportTask(ArgumentMap methodCall, MainActivity mainActivity) {
        this.step = 5;
        this.request = methodCall;
        this.activity = mainActivity;
    }

    @Override
    public final Object call() {
        try {
            switch (step) {
                case 0:
                    ArgumentMap methodCall = request;
                    MainActivity mainActivity = activity;
                    int i = MainActivity.requestCode;
                    Object obj = AttachmentImports.lock;
                    // An absent importId becomes an empty string, which matches only a stored
                    // import whose optString id is also empty.
                    String argOrDefault = MainActivity.argOrDefault(methodCall, "importId", "");
                    // Loading, checking, editing and saving the store all happen under one lock,
                    // so other code that synchronizes on the same lock cannot interleave between
                    // the read and the write.
                    synchronized (AttachmentImports.lock) {
                        JSONObject store = AttachmentImports.loadStore(mainActivity);
                        ArrayList imports = AttachmentImports.readJsonArray("imports", store);
                        Object detect = null;
                        // Takes the first import whose id matches; later entries with the same id
                        // stay in the store.
                        for (Object candidate : imports) {
                            if (Equality.areEqual(((JSONObject) candidate).optString("id"), argOrDefault)) {
                                detect = candidate;
                                break;
                            }
                        }
                        JSONObject jSONObject = (JSONObject) detect;
                        if (jSONObject != null) {
                            Object obj2 = AttachmentImports.lock;
                            // Reads the session with the import's identity and workspace as the
                            // expected values; getString throws if either key is missing.
                            AccountSession readSession = AttachmentImports.readSession(mainActivity, MapUtils.mapOf(new Pair[]{new Pair("expectedIdentity", jSONObject.getString("identity")), new Pair("expectedWorkspaceId", jSONObject.getString("workspace"))}));
                            String storedData = LocalDataStore.instance.readFile(mainActivity, "crm.bin");
                            // A missing crm.bin counts as an empty object and a missing media
                            // array counts as empty, and in either case the check below fails.
                            JSONArray optJSONArray = new JSONObject(storedData == null ? "{}" : storedData).optJSONArray("media");
                            if (optJSONArray == null) {
                                optJSONArray = new JSONArray();
                            }
                            IntRange rangeOf = RangeUtils.rangeOf(0, optJSONArray.length());
                            boolean saved = false;
                            // The loop is skipped only when the range is an empty Collection, and
                            // saved stays false in that case.
                            if (!(rangeOf instanceof Collection) || !((Collection) rangeOf).isEmpty()) {
                                IntIterator it = (IntIterator) rangeOf.iterator();
                                while (it.hasNext) {
                                    JSONObject optJSONObject = optJSONArray.optJSONObject(it.nextInt());
                                    // An entry matches when its path equals the import's path;
                                    // entries that are not objects give null and never match.
                                    if (Equality.areEqual(optJSONObject != null ? optJSONObject.optString("path") : null, jSONObject.getString("path"))) {
                                        saved = true;
                                        break;
                                    }
                                }
                            }
                            // An import completes only when its file is already listed in the
                            // saved media.
                            if (!saved) {
                                throw new IllegalArgumentException("Save this file in the current business before completing its import.");
                            }
                            Object obj3 = AttachmentImports.lock;
                            // The session is verified after the media check and before the store
                            // is changed or written.
                            AttachmentImports.verifySession(mainActivity, readSession);
                            ArrayList arrayList = new ArrayList();
                            Iterator it2 = imports.iterator();
                            while (it2.hasNext()) {
                                Object next = it2.next();
                                // Compares by reference, so only the matched object is dropped,
                                // even when another import has the same id.
                                if (((JSONObject) next) != jSONObject) {
                                    arrayList.add(next);
                                }
                            }
                            store.put("imports", new JSONArray(arrayList));
                            Object obj4 = AttachmentImports.lock;
                            // Persists the store without the completed import and then removes its
                            // path from AudioPreparer.fileOwners.
                            AttachmentImports.saveStore(mainActivity, store);
                            AudioPreparer audioPreparer = AudioPreparer.INSTANCE;
                            String string = jSONObject.getString("path");
                            string.getClass();
                            AudioPreparer.fileOwners.remove(string);
                            Map singletonMap = Collections.singletonMap("completed", true);
                            singletonMap.getClass();
                            return singletonMap;
                        }
                        // No stored import had this id, so nothing is written and completed is
                        // false.
                        Map singletonMap2 = Collections.singletonMap("completed", false);
                        singletonMap2.getClass();
                        return singletonMap2;
                    }
                case 1:
                    ArgumentMap methodCall2 = request;
                    MainActivity mainActivity2 = activity;
                    int i2 = MainActivity.requestCode;
                    Object obj5 = AttachmentImports.lock;
                    return AttachmentImports.lookupImport(mainActivity2, MainActivity.argOrDefault(methodCall2, "importId", ""));
                case 2:
                    ArgumentMap methodCall3 = request;
                    int i5 = MainActivity.requestCode;
                    SerializablePattern serializablePattern = CallRecordingImporter.TEMP_NAME_FILTER;
                    // An absent path argument is passed on as an empty string.
                    return CallRecordingImporter.deleteTemporaryImport(activity, MainActivity.argOrDefault(methodCall3, "path", ""));
                case 3:
                    MainActivity mainActivity3 = activity;
                    String argOrDefault3 = MainActivity.argOrDefault(request, "path", "");
                    LocalDataStore localDataStore = LocalDataStore.instance;
                    File libraryFile = LocalDataStore.libraryFile(mainActivity3, argOrDefault3);
                    // A file that does not exist counts as removed; only a failed delete of an
                    // existing file reports an error, and the method then returns before the
                    // fileOwners entry is removed.
                    if (libraryFile.exists() && !libraryFile.delete()) {
                        CheckFailures.error("Could not remove this file.");
                        return null;
                    }
                    AudioPreparer.fileOwners.remove(argOrDefault3);
                    return null;
                case 4:
                    ArgumentMap methodCall4 = request;
                    MainActivity mainActivity4 = activity;
                    int i3 = MainActivity.requestCode;
                    // A missing items argument becomes an empty list, so pruning still runs.
                    List list = (List) methodCall4.argument("items");
                    if (list == null) {
                        list = EmptyCollections.EMPTY_LIST;
                    }
                    FollowUpReminders.pruneCallerDrafts(mainActivity4, list);
                    return null;
                default:
                    ArgumentMap methodCall5 = request;
                    MainActivity mainActivity5 = activity;
                    int i4 = MainActivity.requestCode;
                    Iterable iterable = (List) methodCall5.argument("items");
                    if (iterable == null) {
                        iterable = EmptyCollections.EMPTY_LIST;
                    }
                    FollowUpReminders followUpReminders = FollowUpReminders.INSTANCE;
                    ArrayList arrayList2 = new ArrayList(CollectionUtils.sizeOf(iterable));
                    // Each item must be a Map and becomes a JSONObject; the resulting array goes
                    // to scheduleReminders, and its result is returned.
                    for (Map map : (Iterable<Map>) iterable) {
                        arrayList2.add(new JSONObject(map));
                    }
                    return followUpReminders.scheduleReminders(mainActivity5, new JSONArray(arrayList2));
            }
        } catch (Throwable thrown) {
            // Checked JSON exceptions propagate without being declared.
            throw rethrow(thrown);
        }
    }

    /**
     * Lets the caller choose the step; note that its argument order differs from the other
     * constructor.
     */
    public ImportTask(MainActivity mainActivity, ArgumentMap methodCall, int i) {
        this.step = i;
        this.activity = mainActivity;
        this.request = methodCall;
    }

    /**
     * The cast to T is unchecked because of erasure, so the original Throwable is thrown
     * unchanged; the RuntimeException return type exists only so that callers can write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
