/*
 * Runs one of two jobs, chosen by the kind that each constructor fixes. Kind 0 parses a backup
 * state and checks that it belongs to the scope's workspace. It then checks the referenced library
 * files against their recorded sizes and against count and size limits, and writes a
 * password-encrypted stream holding a zip of state.json plus each file under media/. Kind 1 either
 * starts a live call at once or first requests the notification permission. The four Object fields
 * carry the constructor arguments and are cast back per kind in run, and any Throwable leaves run
 * unchecked through sneakyThrow.
 */
package unnamed;

import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.belnolia.belnolia_crm.MainActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackupExporter implements Task {
    public final int kind;
    public final MainActivity activity;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final Object quaternary;

    /**
     * This is the live-call job. The argument order decides which field each value lands in, and
     * run's default branch reads them back with matching casts.
     */
    public BackupExporter(PermissionState state, MainActivity activity, PermissionCallback callback, LiveVoiceCallManager manager, MethodResult result) {
        kind = 1;
        this.primary = state;
        this.activity = activity;
        this.secondary = callback;
        this.tertiary = manager;
        this.quaternary = result;
    }

    @Override // unnamed.Task
    public final Object run() {
        try {
            switch (this.kind) {
                case 0:
                    int i = MainActivity.requestCode;
                    Uri uri = (Uri) this.primary;
                    String backupText = (String) this.secondary;
                    String password = (String) this.tertiary;
                    final BackupScope scope = (BackupScope) this.quaternary;
                    // The task built here is used only through report calls: TRUE before parsing,
                    // TRUE again just before the destination is opened, FALSE after each chunk
                    // read, and TRUE once every entry is written.
                    MessageChannel backoffController = new MessageChannel(0);
                    final MultiActionTask multiActionTask = new MultiActionTask(backoffController, this.activity, scope, 3);
                    multiActionTask.report(Boolean.TRUE);
                    // A backup from another workspace is refused before any key is derived or
                    // anything is written. equals is called on the parsed workspace, so that value
                    // must not be null.
                    JSONObject jsonObject = LocalDataStore.parseBackup(backupText);
                    if (CloudAccountManager.workspaceOf(jsonObject).equals(scope.workspace)) {
                        JSONObject assistantSettings = jsonObject.getJSONObject("settings");
                        // Assistant jobs are dropped from the exported settings. getJSONObject
                        // throws if the state has no settings object.
                        assistantSettings.remove("assistantJobs");
                        // Random salt for the key derivation and IV for the encrypted stream
                        byte[] salt = new byte[16];
                        SecureRandom secureRandom = LocalDataStore.secureRandom;
                        secureRandom.nextBytes(salt);
                        // The 8-byte IV comes from the same shared generator, right after the
                        // salt.
                        byte[] iv = new byte[8];
                        secureRandom.nextBytes(iv);
                        // The key is derived from the password together with this fresh salt, and
                        // the salt is later written into the header.
                        SecretKeySpec key = LocalDataStore.deriveKey(password, salt);
                        JSONArray jsonArrayArrayOptJSONArray = jsonObject.optJSONArray("media");
                        // A state with no media array gives an empty list, so only state.json is
                        // exported.
                        if (jsonArrayArrayOptJSONArray == null) {
                            jsonArrayArrayOptJSONArray = new JSONArray();
                        }
                        // Copies each media element into a list by walking indices 0 through
                        // length minus one. getJSONObject throws on any element that is not an
                        // object.
                        IndexRange indices = RangeUtils.range(0, jsonArrayArrayOptJSONArray.length());
                        final ArrayList<JSONObject> mediaArray = new ArrayList<>(CollectionUtils.sizeOrDefault(indices));
                        Iterator it = indices.iterator();
                        while (true) {
                            IntRangeIterator rangeIterator = (IntRangeIterator) it;
                            if (!rangeIterator.hasMore) {
                                break;
                            }
                            mediaArray.add(jsonArrayArrayOptJSONArray.getJSONObject(rangeIterator.nextInt()));
                        }
                        // Groups records by their path string in first-seen order, so records with
                        // the same path share one list. Each file is later hashed once and checked
                        // against every record in its group.
                        final LinkedHashMap recordsByFileName = new LinkedHashMap();
                        for (JSONObject record : mediaArray) {
                            String strOptString = record.getString("path");
                            Object listK = recordsByFileName.get(strOptString);
                            if (listK == null) {
                                listK = new ArrayList();
                                recordsByFileName.put(strOptString, listK);
                            }
                            ((List) listK).add(record);
                        }
                        ArrayList<String> paths = new ArrayList<>(CollectionUtils.sizeOrDefault(mediaArray));
                        for (JSONObject record1 : mediaArray) {
                            paths.add(record1.getString("path"));
                        }
                        // Each distinct path maps to one library file, so a file named by several
                        // records is archived once.
                        Iterable namesToFiles = ListUtils.toList(ListUtils.toSet(paths));
                        ArrayList<File> itemsTempFile = new ArrayList<>(CollectionUtils.sizeOrDefault(namesToFiles));
                        Iterator it2 = namesToFiles.iterator();
                        while (it2.hasNext()) {
                            itemsTempFile.add(LocalDataStore.libraryFile(this.activity, (String) it2.next()));
                        }
                        // All files are checked before the destination is opened, so a missing
                        // file fails without truncating the target.
                        for (File file0 : itemsTempFile) {
                            if (!file0.isFile() || !file0.canRead()) {
                                MethodCallHandler.throwIllegalArgumentMessage("A library file is missing or unreadable. Download or restore every referenced file before making a complete backup.");
                                return null;
                            }
                        }
                        // The initial capacity follows the file count but is never below 16.
                        int iK = MapUtils.capacityFor(CollectionUtils.sizeOrDefault(itemsTempFile));
                        if (iK < 16) {
                            iK = 16;
                        }
                        // Maps each file name to its length at this moment. Later reads are
                        // compared with this snapshot to catch files that change while being
                        // copied.
                        final LinkedHashMap expectedSizeMap = new LinkedHashMap(iK);
                        for (File file : itemsTempFile) {
                            expectedSizeMap.put(file.getName(), file.length());
                        }
                        // Only records with a positive size are checked. Their path string is
                        // looked up among the file names, and a missing entry or a different
                        // length rejects the export. For example, a record size of 2048 against a
                        // 2000-byte file fails.
                        for (JSONObject record2 : mediaArray) {
                            long jOptLong = record2.optLong("size", 0L);
                            if (jOptLong > 0) {
                                Long lExpectedSize = (Long) expectedSizeMap.get(record2.getString("path"));
                                if (lExpectedSize == null || lExpectedSize.longValue() != jOptLong) {
                                    MethodCallHandler.throwIllegalArgumentMessage("A library file is incomplete. Download or restore it before making a backup.");
                                    return null;
                                }
                            }
                        }
                        // The limits are tested in order: file count, each file's size, the
                        // state's byte length, then the combined total. The first limit exceeded
                        // decides the message.
                        if (itemsTempFile.size() <= 10000) {
                            for (File file1 : itemsTempFile) {
                                // 1073741824 is 1024×1024×1024, the 1 GB in the message. A file of
                                // exactly that size still passes.
                                if (file1.length() > 1073741824L) {
                                    MethodCallHandler.throwIllegalArgumentMessage("Each backup file must be no larger than 1 GB.");
                                    return null;
                                }
                            }
                            byte[] jsonBytes = jsonObject.toString().getBytes(Utf8Charset.a);
                            // 30408704 is 29×1024×1024, the 29 MB named in the message.
                            if (jsonBytes.length <= 30408704L) {
                                long totalSize = 0L;
                                for (File file3 : itemsTempFile) {
                                    totalSize = file3.length() + totalSize;
                                }
                                // 2147483648 is 2×1024×1024×1024. The sum is a long, so it cannot
                                // overflow. For example, three files of 1 GB each pass the
                                // per-file check but together exceed this limit.
                                if (totalSize + jsonBytes.length <= 2147483648L) {
                                    multiActionTask.report(Boolean.TRUE);
                                    // "wt" truncates any existing content at the destination. A
                                    // null stream throws.
                                    OutputStream stream = this.activity.getContentResolver().openOutputStream(uri, "wt");
                                    if (stream != null) {
                                        Boolean bool;
                                        try {
                                            // Header: format tag, key salt and IV, followed by the encrypted zip
                                            stream.write("EGETYBK2".getBytes(Utf8Charset.a));
                                            stream.write(salt);
                                            stream.write(iv);
                                            // Zip output is encrypted first, then buffered, then
                                            // written to the destination.
                                            final ZipOutputStream zipOutputStream = new ZipOutputStream(new EncryptedOutputStream(new BufferedOutputStream(stream), key, iv));
                                            try {
                                                // state.json is the first entry, written from the
                                                // bytes already measured against the 29 MB limit.
                                                zipOutputStream.putNextEntry(new ZipEntry("state.json"));
                                                zipOutputStream.write(jsonBytes);
                                                zipOutputStream.closeEntry();
                                                for (File file2 : itemsTempFile) {
                                                    // Entries are named by file name alone, which
                                                    // matches the keys of the size snapshot and of the
                                                    // record groups.
                                                    zipOutputStream.putNextEntry(new ZipEntry("media/" + file2.getName()));
                                                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                                                    FileInputStream fileInputStream = new FileInputStream(file2);
                                                    long offset;
                                                    try {
                                                        byte[] buffer = new byte[65536];
                                                        offset = 0L;
                                                        while (true) {
                                                            int len = fileInputStream.read(buffer);
                                                            if (len < 0) {
                                                                break;
                                                            }
                                                            offset += (long) len;
                                                            // This check runs after every chunk, so a file that
                                                            // grew since the snapshot stops the export before
                                                            // the extra bytes are written. For example, with a
                                                            // 100-byte snapshot, chunks of 64 and 40 bytes reach
                                                            // 104 and throw.
                                                            if (offset > ((Number) MapUtils.getExisting(expectedSizeMap, file2.getName())).longValue()) {
                                                                throw new IllegalArgumentException("A library file changed during backup. Try the backup again.");
                                                            }
                                                            multiActionTask.report(Boolean.FALSE);
                                                            digest.update(buffer, 0, len);
                                                            zipOutputStream.write(buffer, 0, len);
                                                        }
                                                    } catch (Throwable th) {
                                                        try {
                                                            throw th;
                                                        } catch (Throwable th2) {
                                                            MapUtils.closeWith(fileInputStream, th);
                                                            throw th2;
                                                        }
                                                    }
                                                    fileInputStream.close();
                                                    // After reading, the byte count must equal the
                                                    // snapshot exactly, and the file must still exist at
                                                    // that length. A file that shrank during the copy is
                                                    // caught here.
                                                    if (offset != ((Number) MapUtils.getExisting(expectedSizeMap, file2.getName())).longValue() || !file2.isFile() || file2.length() != offset) {
                                                        throw new IllegalArgumentException("A library file disappeared or changed during backup. Try the backup again.");
                                                    }
                                                    // Flag value 11 combines URL_SAFE (8), NO_WRAP (2)
                                                    // and NO_PADDING (1). A stored hash matches only if
                                                    // it uses this same unpadded URL-safe form.
                                                    String encodedSha = Base64.encodeToString(digest.digest(), 11);
                                                    for (JSONObject record3 : (List<JSONObject>) MapUtils.getExisting(recordsByFileName, file2.getName())) {
                                                        String storedSha = record3.optString("cloudSha256");
                                                        // Records with a blank cloud hash are skipped. Any
                                                        // non-blank stored hash that differs from the one
                                                        // just computed aborts the export.
                                                        if (!KotlinTextUtils.isBlank(storedSha) && !storedSha.equals(encodedSha)) {
                                                            throw new IllegalArgumentException("A cloud library file failed its integrity check. Download it again before making a backup.");
                                                        }
                                                    }
                                                    zipOutputStream.closeEntry();
                                                }
                                                bool = Boolean.TRUE;
                                                multiActionTask.report(bool);
                                            } catch (Throwable th22) {
                                                try {
                                                    throw th22;
                                                } catch (Throwable th3) {
                                                    MapUtils.closeWith(zipOutputStream, th22);
                                                    throw th3;
                                                }
                                            }
                                            zipOutputStream.close();
                                        } catch (Throwable th4) {
                                            try {
                                                throw th4;
                                            } finally {
                                                MapUtils.closeWith(stream, th4);
                                            }
                                        }
                                        stream.close();
                                        return bool;
                                    } else {
                                        // openOutputStream can return null, and that case is
                                        // reported here instead of writing.
                                        CheckFailures.error("Cannot open the selected backup destination.");
                                    }
                                } else {
                                    MethodCallHandler.throwIllegalArgumentMessage("The backup library exceeds the 2 GB limit. Export smaller libraries separately.");
                                }
                            } else {
                                MethodCallHandler.throwIllegalArgumentMessage("The backup record file exceeds the 29 MB export limit.");
                            }
                        } else {
                            MethodCallHandler.throwIllegalArgumentMessage("A backup supports up to 10,000 library files.");
                        }
                    } else {
                        MethodCallHandler.throwIllegalArgumentMessage("The selected backup belongs to a different business.");
                    }
                    return null;
                default:
                    PermissionState state = (PermissionState) this.primary;
                    PermissionCallback callback = (PermissionCallback) this.secondary;
                    LiveVoiceCallManager manager = (LiveVoiceCallManager) this.tertiary;
                    MethodResult result = (MethodResult) this.quaternary;
                    int i2 = MainActivity.requestCode;
                    boolean z2 = state.notificationsEnabled;
                    MainActivity activity = this.activity;
                    // The permission request is made only when state.notificationsEnabled is set
                    // and the device runs API 33 or newer, where POST_NOTIFICATIONS is a runtime
                    // permission. Otherwise the call starts directly.
                    if (!z2 || Build.VERSION.SDK_INT < 33) {
                        MainActivity.startLiveCall(state, activity, manager, result);
                    } else {
                        activity.requestPermission("android.permission.POST_NOTIFICATIONS", callback, new BackgroundOperation(state, activity, manager, result, 4));
                    }
                    return UnitObject.a;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * This is the backup-export job. The fields receive the destination, backup text, password and
     * scope in that order, matching the casts in case 0.
     */
    public BackupExporter(MainActivity activity, Uri uri, String backupText, String password, BackupScope scope) {
        this.kind = 0;
        this.activity = activity;
        this.primary = uri;
        this.secondary = backupText;
        this.tertiary = password;
        this.quaternary = scope;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
