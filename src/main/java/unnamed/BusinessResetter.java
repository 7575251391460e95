/*
 * Resets one business's stored data on the device and deletes the private files that only that
 * business references. It also has helpers for deleting app-private files and for building an
 * uninstall intent. resetBusiness chooses the business data, checks ownership and writes the
 * default record from buildResetSettings. It then deletes the files found by collectPaths that
 * murmurHash3 finds in no other business. The file names still to delete are kept in
 * pending-local-cleanup.bin through savePendingCleanup, so a reset that stops early is finished by
 * the next one. resettingBusinesses, read through isResetting, marks the businesses whose reset is
 * running.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AtomicFile;

import com.belnolia.belnolia_crm.MainActivity;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BusinessResetter {
   /**
    * resetBusiness is synchronized on this shared instance, so resets run one at a time.
    */
   public static final BusinessResetter INSTANCE = new BusinessResetter();
   /** Same object as INSTANCE; the device reset and account removal lock it. */
   public static final BusinessResetter instance = INSTANCE;
   /**
    * Ids whose reset is running. resetBusiness adds an id before changing any data and removes it
    * in its finally block, and isResetting reads this set.
    */
   public static final ConcurrentHashMap.KeySetView<String,Boolean> resettingBusinesses = ConcurrentHashMap.newKeySet();
   /**
    * Per-business count of reset attempts that got past the owner check; the first attempt stores
    * 1.
    */
   public static final ConcurrentHashMap<String,Long> resetCounts = new ConcurrentHashMap<>();
   /**
    * While true, isResetting reports every business as resetting, whatever resettingBusinesses
    * holds.
    */
   public static volatile boolean resetInProgressAll;
   public static volatile long resetDeadline;

   /**
    * Walks a JSON value depth-first and returns true as soon as a nested string gives true from
    * TextFunctions.y with text and false. Numbers, booleans and null give false. resetBusiness
    * uses it to keep any path that another business's data still mentions.
    */
   public static boolean murmurHash3(Object value, String text) {
      if (value instanceof JSONObject) {
         JSONObject object = (JSONObject) value;
         Iterator<String> keys = object.keys();
         Iterator keyIterator = SequenceHelpers.P(keys).iterator();

         while (keyIterator.hasNext()) {
            if (murmurHash3(object.opt((String) keyIterator.next()), text)) {
               return true;
            }
         }

         return false;
      } else if (value instanceof JSONArray) {
         JSONArray array = (JSONArray) value;
         ProgressionIterator indices = (ProgressionIterator) RangeAndProfileHelpers.o(0, array.length()).iterator();

         while (indices.g) {
            if (murmurHash3(array.opt(indices.nextInt()), text)) {
               return true;
            }
         }

         return false;
      } else if (value instanceof String) {
         return TextFunctions.y((CharSequence) value, text, false);
      } else {
         return false;
      }
   }

   public static boolean isResetting(String businessId) {
      boolean resetting;
      if (!resetInProgressAll && !resettingBusinesses.contains(businessId)) {
         resetting = false;
      } else {
         resetting = true;
      }

      return resetting;
   }

   /**
    * Runs action on the main looper and blocks the caller until it finishes. On the main thread it
    * runs directly; otherwise it posts a CardRunnable and waits up to 10 seconds on the latch.
    */
   public static void runOnMainThread(NoArgFunction action) {
      try {
         if (Equality.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            action.a();
            return;
         }

         CountDownLatch latch = new CountDownLatch(1);
         ObjectRef failure = new ObjectRef();
         (new Handler(Looper.getMainLooper())).post(new CardRunnable(5, action, failure, latch));
         // Once the latch opens, an exception left in failure.value is rethrown on this thread, so
         // the caller sees the action's failure as its own.
         if (latch.await(10L, TimeUnit.SECONDS)) {
            Exception error = (Exception) failure.value;
            if (error != null) {
               throw error;
            }
            return;
         }

         CheckFailures.error("Android is busy. Try the reset again.");
      } catch (Throwable thrown) {
         // Any throwable, including checked ones such as InterruptedException, is rethrown as is
         // without being declared.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Runs the device-wide cleanup task (pending account setup, caller card) on the main thread
    * and waits for it, as runOnMainThread does.
    */
   public static void resetSettings(CrmCallbackTask task) {
      runOnMainThread(new BusinessAction(task));
   }

   /**
    * Returns a map with id, json, filesDeleted and sharedFilesKept; json holds the new record only
    * for the active business, otherwise null. Several cases throw before any data changes: an
    * invalid id, a business that is neither cached nor registered, an owner other than the device
    * or the given users, or a reset already running.
    */
   public final synchronized Map<String, Object> resetBusiness(Context context, String businessId, String userId) throws IOException,
         InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
         NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException,
         IllegalBlockSizeException, NoSuchPaddingException, JSONException {
      businessId.getClass();
      CloudAccountManager accounts = CloudAccountManager.INSTANCE;
      if (!CloudAccountManager.isValidBusinessId(businessId)) {
         throw new IllegalArgumentException("Invalid business identifier.");
      }

      // The active business's data is stored encrypted in crm.bin; a missing file is read as an
      // empty object.
      String stored = BackupUtils.INSTANCE.readEncrypted(context, "crm.bin");
      JSONObject activeData = new JSONObject(stored == null ? "{}" : stored);
      String activeBusinessId = CloudAccountManager.activeBusinessId(activeData);
      Map caches = accounts.readBusinessCaches(context);
      int filesDeleted = 0;
      JSONObject businessData;
      if (activeBusinessId.equals(businessId)) {
         businessData = activeData;
      } else {
         String cached = (String) caches.get(businessId);
         if (cached == null) {
            // Without a cache, only personal and local_ businesses can be reset, and only when the
            // registry lists them. They start from the default record, and local ones keep their
            // id and registered name.
            if (!businessId.equals("personal") && !businessId.startsWith("local_")) {
               throw new IllegalStateException("This business cache is not on the device.");
            }

            ArrayList registered = WorkspaceStore.REGISTRY.listBusinesses(context);
            JSONObject registration = null;
            for (Object item : registered) {
               if (Equality.areEqual(((JSONObject) item).optString("id"), businessId)) {
                  registration = (JSONObject) item;
                  break;
               }
            }

            if (registration == null) {
               throw new IllegalStateException("This business is not registered on the device.");
            }

            businessData = buildResetSettings(null);
            if (!businessId.equals("personal")) {
               businessData.getJSONObject("settings").put("localBusinessId", businessId)
                     .put("localBusinessName", registration.optString("name"));
            }
         } else {
            businessData = new JSONObject(cached);
         }
      }

      JSONObject settings = businessData.optJSONObject("settings");
      String ownerId;
      JSONObject cloudWorkspace;
      // The owner comes from settings.cloudWorkspace.userId. Without that object, personal counts
      // as owned by the device, and other businesses ask the registry.
      if (settings == null || (cloudWorkspace = settings.optJSONObject("cloudWorkspace")) == null
            || (ownerId = cloudWorkspace.optString("userId")) == null) {
         if (businessId.equals("personal")) {
            ownerId = "device";
         } else {
            ownerId = WorkspaceStore.REGISTRY.ownerOf(context, businessId);
         }
      }

      // The reset may go on only when the owner is the device, the current user from
      // CloudAccountManager or the userId passed in.
      if (!ownerId.equals("device") && !ownerId.equals(CloudAccountManager.currentUserId(context)) && !ownerId.equals(userId)) {
         throw new IllegalArgumentException("Switch to the account that owns this business first.");
      }

      // add returns false when the id is already present, so a second reset of the same business
      // is refused. From this point on, the finally block removes the id again.
      if (!resettingBusinesses.add(businessId)) {
         throw new IllegalStateException("This business is already being reset.");
      }

      Long resetCount = resetCounts.get(businessId);
      resetCounts.put(businessId, (resetCount != null ? resetCount.longValue() : 0L) + 1L);
      try {
         SyncCoordinator.INSTANCE.cancelBusiness(context, businessId);
         AttachmentImports.clearImports(context, businessId, null, 4);
         if (activeBusinessId.equals(businessId)) {
            AppEvents.emit("workspaceReset");
         }

         WakeServiceControl.stop(context);
         BusinessAlarms.INSTANCE.cancel(context, businessId);
         SessionCache.INSTANCE.clear(context);
         WorkspaceStore.SCHEDULER.cancelAll(context, businessId);
         // CloudAccountManager.lock is held here, the same lock that
         // SharedFileManager.readRequirement takes.
         synchronized (CloudAccountManager.lock) {
            BusinessFiles.clear(context, businessId);
            new AtomicFile(new File(context.getFilesDir(), BusinessFiles.fileName(businessId))).delete();
         }

         // Data of the other businesses, used to keep files they still reference
         ArrayList<JSONObject> otherBusinesses = new ArrayList<>();
         // Set when another business's cache is not valid JSON. In that case no path is added to
         // unsharedPaths, so every file is kept.
         boolean unreadableCache = false;
         Iterator entries = caches.entrySet().iterator();
         while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (!Equality.areEqual(key, businessId)) {
               try {
                  otherBusinesses.add(new JSONObject(value));
               } catch (Exception e) {
                  unreadableCache = true;
               }
            }
         }

         // When another business is active, its crm.bin data also counts in the sharing check.
         if (!activeBusinessId.equals(businessId)) {
            otherBusinesses.add(activeData);
         }

         // Names left by an earlier reset whose deletions did not finish; they are retried
         // together with the paths in the current data.
         String pending = BackupUtils.INSTANCE.readEncrypted(context, "pending-local-cleanup.bin");
         JSONArray pendingPaths = new JSONObject(pending == null ? "{}" : pending).optJSONArray(businessId);
         if (pendingPaths == null) {
            pendingPaths = new JSONArray();
         }

         LinkedHashSet<String> referencedPaths = new LinkedHashSet<>();
         collectPaths(referencedPaths, businessData);
         ClosedIntRange pendingRange = RangeAndProfileHelpers.o(0, pendingPaths.length());
         ArrayList pendingList = new ArrayList<>(CollectionSizeHint.P(pendingRange));
         Iterator pendingIndices = pendingRange.iterator();
         while (((ProgressionIterator) pendingIndices).g) {
            pendingList.add(pendingPaths.getString(((ProgressionIterator) pendingIndices).nextInt()));
         }

         LinkedHashSet allPaths = KotlinSets.A(referencedPaths, pendingList);
         ArrayList<String> unsharedPaths = new ArrayList<>();
         outer:
         for (Object item : allPaths) {
            String path = (String) item;
            if (!unreadableCache) {
               for (JSONObject other : otherBusinesses) {
                  if (murmurHash3(other, path)) {
                     continue outer;
                  }
               }
               unsharedPaths.add(path);
            }
         }

         ArrayList<File> files = new ArrayList<>();
         // A path whose resolution throws or gives null is dropped without notice and later counts
         // in sharedFilesKept.
         for (String path : unsharedPaths) {
            File file = null;
            try {
               file = BackupUtils.resolveFile(context, path);
            } catch (Exception e) {
            }

            if (file != null) {
               files.add(file);
            }
         }

         runOnMainThread(new BusinessAction(1, businessId));
         ArrayList<String> pendingNames = new ArrayList<>(CollectionSizeHint.P(files));
         for (File file : files) {
            pendingNames.add(file.getName());
         }

         // The names are saved as pending before the record is rewritten. If the process stops
         // before the deletions, the next reset of this business reads them back and deletes them.
         savePendingCleanup(context, businessId, pendingNames);
         JSONObject resetData = buildResetSettings(businessData);
         resetData.getJSONObject("settings").put("nativeResetComplete", true);
         String resetJson = resetData.toString();
         CloudAccountManager.INSTANCE.writeBusinessCache(context, businessId, resetJson);
         if (activeBusinessId.equals(businessId)) {
            BackupUtils.writeCrmData(context, resetJson);
         }

         WorkspaceStore.RECORDS.clear(context, businessId);
         BusinessAlarms.INSTANCE.restore(context, businessId);
         WorkspaceStore.INDEX.clear(context, businessId);
         SearchIndex.INSTANCE.reset(context, businessId);
         ArrayList<String> remainingNames = new ArrayList<>(CollectionSizeHint.P(files));
         for (File file : files) {
            remainingNames.add(file.getName());
         }

         Set remaining = CollectionFunctions.m0(remainingNames);
         // Files are deleted one at a time, and the pending list is rewritten after each, so a
         // failure leaves only the undeleted names pending. A file already gone adds nothing to
         // filesDeleted but still leaves the list. An emptied list removes the business's key.
         for (File file : files) {
            if (file.exists()) {
               if (!file.delete()) {
                  throw new IllegalArgumentException("The records were reset, but a private file could not be removed. Reset this business again to finish cleanup.");
               }
               filesDeleted++;
            }

            remaining.remove(file.getName());
            savePendingCleanup(context, businessId, remaining);
         }

         ObjectPair[] result = new ObjectPair[4];
         result[0] = new ObjectPair("id", businessId);
         result[1] = new ObjectPair("json", !activeBusinessId.equals(businessId) ? null : resetJson);
         result[2] = new ObjectPair("filesDeleted", Integer.valueOf(filesDeleted));
         // Counts the paths kept as shared, kept because a cache was unreadable, or left
         // unresolved. Example: 6 paths and 4 files give 2.
         result[3] = new ObjectPair("sharedFilesKept", Integer.valueOf(allPaths.size() - files.size()));
         return MapHelpers.l(result);
      } finally {
         // Runs after success and after every exception, so a failed reset does not block the next
         // one.
         resettingBusinesses.remove(businessId);
      }
   }

   /**
    * Read-modify-write of one encrypted JSON object that maps business ids to file names still to
    * delete; an empty collection removes the id's entry. Example: {"a":["x.jpg"],"b":["y.png"]}
    * saved for b with no names becomes {"a":["x.jpg"]}.
    */
   public static void savePendingCleanup(Context context, String businessId, Collection<String> fileNames) throws IOException,
         InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
         NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException,
         IllegalBlockSizeException, NoSuchPaddingException, JSONException {
      BackupUtils backup = BackupUtils.INSTANCE;
      String fileName = "pending-local-cleanup.bin";
      String stored = backup.readEncrypted(context, fileName);
      if (stored == null) {
         stored = "{}";
      }

      JSONObject pending = new JSONObject(stored);
      if (fileNames.isEmpty()) {
         pending.remove(businessId);
      } else {
         pending.put(businessId, new JSONArray(fileNames));
      }

      backup.writeEncrypted(context, pending.toString(), fileName);
   }

   /**
    * Adds, depth-first, the string value of every "path" key in any nested object unless
    * TextFunctions.E(path) is true. A non-string path value is ignored, and the walk still goes
    * into all of the object's values.
    */
   public static final void collectPaths(LinkedHashSet<String> paths, Object value) {
      if (value instanceof JSONObject) {
         JSONObject object = (JSONObject) value;
         Object pathValue = object.opt("path");
         String path;
         if (pathValue instanceof String) {
            path = (String) pathValue;
         } else {
            path = null;
         }

         if (path != null) {
            if (TextFunctions.E(path)) {
               path = null;
            }

            if (path != null) {
               paths.add(path);
            }
         }

         Iterator<String> keys = object.keys();
         Iterator keyIterator = SequenceHelpers.P(keys).iterator();

         while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            collectPaths(paths, object.opt(key));
         }
      } else if (value instanceof JSONArray) {
         JSONArray array = (JSONArray) value;
         ProgressionIterator indices = (ProgressionIterator) RangeAndProfileHelpers.o(0, array.length()).iterator();

         while (indices.g) {
            collectPaths(paths, array.opt(indices.nextInt()));
         }
      }
   }

   /**
    * Deletes file, and everything under it for a directory, when it exists. The whole tree is
    * checked against the canonical files and cache directories before anything is deleted.
    * Children come before their directory, so each directory is empty when its own delete runs.
    * The first failed delete raises an error and stops the loop.
    */
   public static void deletePrivateData(Context context, File file) throws IOException {
      if (file.exists()) {
         List roots = ListFactory.j(new File[]{context.getFilesDir().getCanonicalFile(), context.getCacheDir().getCanonicalFile()});
         ArrayList<File> files = new ArrayList<>();
         collectPrivateFiles(roots, new LinkedHashSet<>(), files, file);

         for (File candidate : files) {
            if (candidate.exists() && !candidate.delete()) {
               MethodCallHandler.throwIllegalArgumentMessage("Some private app data could not be removed. Try again.");
               return;
            }
         }
      }
   }

   /**
    * Checks that each canonical path lies strictly under a root and then adds children before
    * their parent. For root R, R/a passes, while R itself and Rx/a fail. A canonical path seen
    * twice raises the linked-directory error, and a path under no root raises the outside-storage
    * error.
    */
   public static final void collectPrivateFiles(List<File> roots, LinkedHashSet<String> visited, ArrayList<File> files, File file) throws IOException {
      File canonicalFile = file.getCanonicalFile();
      if (!roots.isEmpty()) {
         for (File root : roots) {
            String path = canonicalFile.getPath();
            if (path.startsWith(root.getPath() + File.separator)) {
               if (visited.add(canonicalFile.getPath())) {
                  if (file.isDirectory()) {
                     File[] children = file.listFiles();
                     if (children != null) {
                        for (File child : children) {
                           collectPrivateFiles(roots, visited, files, child);
                        }
                     }
                  }

                  files.add(file);
                  return;
               }

               MethodCallHandler.throwIllegalArgumentMessage("Unexpected linked private directory.");
               return;
            }
         }
      }

      MethodCallHandler.throwIllegalArgumentMessage("Refusing to remove a file outside this app's private storage.");
   }

   /**
    * Builds an empty record: schemaVersion 1, the six collections as empty arrays and fixed
    * default settings. Any of the five kept keys present in the old settings overwrite the
    * defaults. cloudWorkspace is copied through its JSON text with blocked true and leaseUntil 0.
    * The local id and name are carried over only when there is no cloudWorkspace. Null data gives
    * the defaults alone.
    */
   public static JSONObject buildResetSettings(JSONObject data) throws JSONException {
      JSONObject resetSettings = (new JSONObject()).put("appLock", false).put("whatsappApp", "ask").put("knowledgeAutoInstallDisabled", true);
      String settingsKey = "settings";
      JSONObject settings;
      if (data != null) {
         settings = data.optJSONObject(settingsKey);
      } else {
         settings = null;
      }

      String[] keptKeys = new String[]{"appLock", "appLockGraceSeconds", "allowScreenshots", "themeMode", "uiLanguage"};
      Iterator keptIterator = ListFactory.j(keptKeys).iterator();

      while (keptIterator.hasNext()) {
         String key = (String) keptIterator.next();
         if (settings != null && settings.has(key)) {
            resetSettings.put(key, settings.get(key));
         }
      }

      if (settings != null) {
         JSONObject cloudWorkspace = settings.optJSONObject("cloudWorkspace");
         if (cloudWorkspace != null) {
            resetSettings.put("cloudWorkspace", (new JSONObject(cloudWorkspace.toString())).put("blocked", true).put("leaseUntil", 0));
         }
      }

      if (!resetSettings.has("cloudWorkspace")) {
         String[] localKeys = new String[]{"localBusinessId", "localBusinessName"};
         Iterator localIterator = ListFactory.j(localKeys).iterator();

         while (localIterator.hasNext()) {
            String key = (String) localIterator.next();
            if (settings != null && settings.has(key)) {
               resetSettings.put(key, settings.get(key));
            }
         }
      }

      JSONObject result = (new JSONObject()).put("schemaVersion", 1).put(settingsKey, resetSettings);
      String[] collections = new String[]{"clients", "notes", "followUps", "activities", "media", "templates"};
      Iterator collectionIterator = ListFactory.j(collections).iterator();

      while (collectionIterator.hasNext()) {
         result.put((String) collectionIterator.next(), new JSONArray());
      }

      return result;
   }

   /**
    * Builds an UNINSTALL_PACKAGE intent for this app, addressed as package:<package name>.
    */
   public static Intent uninstallIntent(MainActivity activity) {
      StringBuilder builder = new StringBuilder();
      builder.append("package:");
      builder.append(activity.getPackageName());
      Uri uri = Uri.parse(builder.toString());
      return new Intent("android.intent.action.UNINSTALL_PACKAGE", uri);
   }

   // Rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Erasure makes the cast a no-op, so the original throwable is thrown unchanged; the return
      // type only lets callers write throw sneakyThrow(...).
      throw (T) thrown;
   }
}
