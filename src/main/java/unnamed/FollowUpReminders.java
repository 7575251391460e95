package unnamed;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityNodeInfo;

import com.belnolia.belnolia_crm.MainActivity;
import com.belnolia.belnolia_crm.R;
import com.belnolia.belnolia_crm.ReminderReceiver;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FollowUpReminders
   implements MethodCodec, EnvelopeCodec, BufferCodec, ValueCodec, ExecutorResolver
{
   /**
    * Each constant is a distinct instance that differs only in kind. Three values change behaviour
    * here: 4 makes clearWorkspaceData clear caller drafts instead of reminders, 11 makes resolve
    * use the AppScope executor, and 24, which the CloudAccountManager constructor sets, makes
    * onMethodCall send no reply. Because the synchronized methods lock the instance they are
    * called on, calling the same method through two different kinds does not serialise the two
    * calls.
    */
   public static final FollowUpReminders KIND_1 = new FollowUpReminders(1);
   public static final FollowUpReminders KIND_2 = new FollowUpReminders(2);
   public static final FollowUpReminders KIND_3 = new FollowUpReminders(3);
   public static final FollowUpReminders KIND_4 = new FollowUpReminders(4);
   public static final FollowUpReminders KIND_7 = new FollowUpReminders(7);
   public static final FollowUpReminders KIND_8 = new FollowUpReminders(8);
   public static final FollowUpReminders KIND_9 = new FollowUpReminders(9);
   public static final FollowUpReminders KIND_10 = new FollowUpReminders(10);
   public static final FollowUpReminders KIND_11 = new FollowUpReminders(11);
   public static final FollowUpReminders KIND_12 = new FollowUpReminders(12);
   public static final FollowUpReminders KIND_13 = new FollowUpReminders(13);
   public static final FollowUpReminders KIND_14 = new FollowUpReminders(14);
   public static final FollowUpReminders KIND_15 = new FollowUpReminders(15);
   public static final FollowUpReminders KIND_16 = new FollowUpReminders(16);
   public static final FollowUpReminders KIND_17 = new FollowUpReminders(17);
   public static final FollowUpReminders KIND_18 = new FollowUpReminders(18);
   /**
    * The reminder store. Scheduling, reminder alarms and missed reminders all lock KIND_8, so
    * INSTANCE (and Sampling.INSTANCE) is that instance too.
    */
   public static final FollowUpReminders INSTANCE = KIND_8;
   /**
    * reminderStore, INSTANCE and KIND_8 are one object, so a synchronized method called through
    * any of them excludes calls through the others; notifyDueReminders also schedules through
    * KIND_8 directly.
    */
   public static final FollowUpReminders reminderStore = KIND_8;
   /** Local businesses and their owners (KIND_3). */
   public static final FollowUpReminders businessStore = KIND_3;
   /**
    * CLOUD_CLIENT and businessStore are the same KIND_3 object and share its monitor.
    */
   public static final FollowUpReminders CLOUD_CLIENT = KIND_3;
   /** Caller drafts (KIND_4, see clearWorkspaceData). */
   public static final FollowUpReminders draftStore = KIND_4;
   /** Memory documents (KIND_7, the lock the reset takes around pruneMemoryNamespaces). */
   public static final FollowUpReminders memoryStore = KIND_7;
   /** Marks a lazy value not computed yet (Kotlin's own marker). */
   public static final Object UNINITIALIZED = kotlin.UNINITIALIZED_VALUE.INSTANCE;

   /**
    * kind is fixed at construction and read only by the switch statements in clearWorkspaceData,
    * onMethodCall and resolve.
    */
   public final int kind;

   /**
    * The property argument is not read; every instance built this way gets kind 24.
    */
   public FollowUpReminders(CloudAccountManager property) {
      this.kind = 24;
   }

   public FollowUpReminders(int kind) {
      this.kind = kind;
   }
   
   private final void discardResult(ArgumentMap call, ChannelReplyResult result) {
   }

   /**
    * Returns an ArgumentMap whose second field holds the still-open ZipFile and whose key holds
    * the matching entry, so the caller owns that ZipFile and has to close it; null means no APK
    * had the library. APKs are tried in apkPaths order, base first, and inside one APK the ABIs
    * are tried in the order given, so the first listed ABI that is present wins. Example: abis
    * {arm64-v8a, armeabi-v7a} with both present in the base APK returns the arm64-v8a entry.
    */
   public static ArgumentMap findLibraryInApk(Context context, String[] abis, String libraryName, StateHolder warnings) {
      // Searches the base APK and every installed split for lib/<abi>/<libraryName>.
      for (String apkPath : apkPaths(context)) {
         ZipFile apk = null;

         // Opening the APK is attempted up to five times before it is skipped.
         for (int attempt = 0; attempt < 5; attempt++) {
            try {
               apk = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
               break;
            }
            catch (IOException openFailed) {}
         }
         // All five open attempts failed, so this APK is skipped without any log line.
         if (apk == null) continue;

         // The ABI list is walked up to five times; each pass logs one line per ABI through
         // warnings before calling getEntry, and a hit returns at once without closing the
         // archive.
         for (int retry = 0; retry < 5; retry++) {
            for (String abi : abis) {
               String entryName = "lib" + File.separatorChar + abi + File.separatorChar + libraryName;
               Object[] logArguments = new Object[]{ entryName, apkPath };
               warnings.logFormatted("Looking for %s in APK %s...", logArguments);
               ZipEntry entry = apk.getEntry(entryName);
               if (entry != null) {
                  ArgumentMap found = new ArgumentMap(1, false);
                  found.second = apk;
                  found.key = entry;
                  return found;
               }
            }
         }
         // Reached only when no ABI matched, so only archives without the library are closed here;
         // a failure to close is ignored.
         try { apk.close(); } catch (IOException ignored) {}
      }
      return null;
   }

   /**
    * Maps a credential error code to its exception subclass; null or any unrecognised code gives
    * GenericCodeException with the same description. The code is first bucketed by hashCode and
    * then confirmed with equals, so a different string that happens to share a hash still ends up
    * generic. Example: "GET_INTERRUPTED" passes the hash test and the equals check of its branch
    * and returns InterruptedCodeException.
    */
   public static CodeException createCodeException(String errorCode, String description) {
      if(errorCode == null) return new GenericCodeException(description);
      int hash = errorCode.hashCode();
      if(hash != -1567968963) {
         if(hash != -154594663) {
            if(hash != 1996705159 || !errorCode.equals("GET_NO_CREDENTIALS"))
               return new GenericCodeException(description);
            return new NoCredentialsCodeException(description);
         }
         else if(!errorCode.equals("GET_INTERRUPTED")) return new GenericCodeException(description);
         return new InterruptedCodeException(description);
      }
      else {
         if(!errorCode.equals("GET_CANCELED_TAG")) return new GenericCodeException(description);
         return new CanceledCodeException(description);
      }
   }

   /**
    * Returns each distinct directory name X for which an entry named lib/X/<libraryName> exists in
    * the base APK or any split, in HashSet order rather than APK order. The capture group excludes
    * the separator, so exactly one directory level between lib and the file name matches. Example:
    * entries lib/arm64-v8a/libfoo.so and lib/x86/libfoo.so with libraryName libfoo.so give
    * arm64-v8a and x86. An APK that cannot be opened is skipped after one attempt, unlike the five
    * attempts in findLibraryInApk.
    */
   public static String[] listNativeLibraryNames(Context context, String libraryName) {
      // Collects the ABI directory names that contain the library in the base APK and its splits.
      Pattern pattern = Pattern.compile("lib" + File.separatorChar + "([^\\" + File.separatorChar + "]*)" + File.separatorChar + libraryName);
      HashSet<String> libraryNames = new HashSet<>();
      for (String apkPath : apkPaths(context)) {
         ZipFile apk;

         try { apk = new ZipFile(new File(apkPath), ZipFile.OPEN_READ); }
         catch (IOException ignored) { continue; }

         for (Enumeration<? extends ZipEntry> entries = apk.entries(); entries.hasMoreElements();) {
            Matcher matcher = pattern.matcher(entries.nextElement().getName());
            if (matcher.matches()) libraryNames.add(matcher.group(1));
         }
         try { apk.close(); } catch (IOException ignored) {}
      }
      return libraryNames.toArray(new String[libraryNames.size()]);
   }

   /**
    * Hashes the UTF-8 bytes of text with SHA-256 and joins the 32 digest bytes with no separator,
    * each byte formatted by DispatchFunction(23). prepareMemoryDocuments accepts a sourceHash only
    * when it matches [a-f0-9]{64} and equals this result, and memoryFileFor requires the same
    * shape of the cache key, so those callers depend on this producing 64 lowercase hex
    * characters. Changing the formatting would make stored index hashes and document keys stop
    * matching.
    */
   public static String sha256Hex(String text) throws IOException, NoSuchAlgorithmException {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      byte[] bytes = text.getBytes(Charsets.UTF_8);
      // Bare getClass() calls like this one, used throughout the class, act as null checks: they
      // throw NullPointerException on null and otherwise have no effect.
      bytes.getClass();
      byte[] hash = digest.digest(bytes);
      hash.getClass();
      return ByteArrays.joinToString(hash, "", new DispatchFunction(23), 30);
   }

   public static boolean isGoogleMapsUrl(String url) {
      // Accepts only HTTPS links on official Google Maps hosts, without user info, custom ports
      // or dot path segments.
      url.getClass();
      try {
         // The text is converted through KotlinTextUtils.toUri before java.net.URI parses it.
         // getHost and getPath can return null, for example for an opaque URI, so both default to
         // empty strings, and the host is lower-cased with Locale.ROOT for the comparisons below.
         URI uri = new URI(KotlinTextUtils.toUri(url).toString());
         String host = uri.getHost();
         if (host == null) host = "";
         host = host.toLowerCase(Locale.ROOT);
         String path = uri.getPath();
         if (path == null) path = "";
         // The length limit applies to the original string and is checked only after parsing has
         // succeeded; anything over 8192 characters is refused.
         if (url.length() > 8192) return false;
         // A segment exactly equal to "." or ".." sets hasTraversal and rejects the URL; segments
         // such as "..a" are allowed.
         List<String> pathSegments = KotlinTextUtils.split(path, new char[]{'/'}, 6);
         boolean hasTraversal = false;
         if (!pathSegments.isEmpty()) {
            Iterator iterator = pathSegments.iterator();
            while (iterator.hasNext()) {
               String segment = (String) iterator.next();
               if (Equality.areEqual(segment, ".") || Equality.areEqual(segment, "..")) {
                  hasTraversal = true;
                  break;
               }
            }
         }
         if (hasTraversal) return false;
         String scheme = uri.getScheme();
         boolean isHttps = scheme == null ? false : scheme.equalsIgnoreCase("https");
         // The scheme check ignores case, any user info in the authority is refused, and a port is
         // accepted only when absent (-1) or 443.
         if (!isHttps || uri.getUserInfo() != null || (uri.getPort() != -1 && uri.getPort() != 443))
            return false;
         switch (host.hashCode()) {
            case -1536293812:
               if (!host.equals("google.com")) return false;
               break;
            case -1240299604:
               if (host.equals("goo.gl"))
                  return path.startsWith("/maps/") && path.length() > 6;
               return false;
            case -702889725:
               if (!host.equals("www.google.com")) return false;
               break;
            case 186378243:
               // maps.google.com is accepted with any path, including an empty one.
               if (!host.equals("maps.google.com")) return false;
               return true;
            case 2120687568:
               if (host.equals("maps.app.goo.gl"))
                  return path.length() > 1;
               return false;
            default:
               return false;
         }
         if (path.equals("/maps")) return true;
         return path.startsWith("/maps/");
      }
      catch (Exception ignored) { return false; }
   }

   /**
    * A location counts as fresh only when every condition holds. Its elapsed-realtime age must be
    * between 0 and 30,000,000,000 ns (30 seconds) inclusive, and its wall-clock time must be
    * positive. It must carry a non-negative, finite accuracy, and both coordinates must be finite
    * and within their ranges. The Math.abs(x) <= MAX_VALUE tests are false for NaN and infinity,
    * which is how non-finite values are rejected. Example: a fix taken 31 seconds ago has age
    * 31,000,000,000 ns, which is not below 30,000,000,001, so it is refused; a fix stamped later
    * than now has a negative age and is refused too.
    */
   public static boolean isFreshLocation(Location location) {
      long now = SystemClock.elapsedRealtimeNanos();
      location.getClass();
      long age = now - location.getElapsedRealtimeNanos();
      return 0L <= age && age < 30000000001L
          && location.getTime() > 0L
          && location.hasAccuracy()
          && Math.abs(location.getAccuracy()) <= Float.MAX_VALUE
          && location.getAccuracy() >= 0.0F
          && Math.abs(location.getLatitude()) <= Double.MAX_VALUE
          && -90.0 <= location.getLatitude() && location.getLatitude() <= 90.0
          && Math.abs(location.getLongitude()) <= Double.MAX_VALUE
          && -180.0 <= location.getLongitude() && location.getLongitude() <= 180.0;
   }

   /**
    * Maps create-flow codes to exception types. "CREATE_CANCELED" gives UserCanceledException,
    * "CREATE_INTERRUPTED" gives InterruptedCreateException, and every other code gives
    * GenericCreateException carrying the same message.
    */
   public static CreateException exceptionForCreate(String code, String message) {
      if(Equality.areEqual(code, "CREATE_CANCELED")) return new UserCanceledException(message);
      if(Equality.areEqual(code, "CREATE_INTERRUPTED")) return new InterruptedCreateException(message);
      return new GenericCreateException(message);
   }

   /**
    * Reads and decrypts reminders.bin. When LocalDataStore returns null the result is an empty
    * array, and stored text that is not a JSON array throws JSONException.
    */
   public static JSONArray loadReminders(Context context) throws JSONException {
      String payload = LocalDataStore.instance.readEncrypted(context, "reminders.bin");
      return payload != null ? new JSONArray(payload) : new JSONArray();
   }

   /**
    * Builds a new caller draft at revision 0, with createdAt and updatedAt set to the same
    * instant. saveCallerDraft refuses revision 0, so a draft made here needs a positive revision
    * before it can be stored. The client's brief is copied into both briefOriginal and briefText,
    * and while the two stay equal saveCallerDraft skips its 6000-character brief limit.
    */
   public static JSONObject createCallDraft(String phoneNumber, String workspaceId, JSONObject client) throws JSONException {
      String now = Instant.now().toString();
      now.getClass();
      // callState is "incoming" only when phoneNumber is exactly "phone" and "preview" otherwise;
      // the same value is stored as source either way. A client without an id makes getString
      // throw JSONException.
      return new JSONObject()
         .put("id", UUID.randomUUID().toString())
         .put("revision", 0)
         .put("clientId", client.getString("id"))
         .put("workspaceId", workspaceId)
         .put("createdAt", now)
         .put("updatedAt", now)
         .put("source", phoneNumber)
         .put("callState", phoneNumber.equals("phone") ? "incoming" : "preview")
         .put("briefOriginal", client.optString("brief"))
         .put("briefText", client.optString("brief"))
         .put("noteText", "")
         .put("closed", false);
   }

   /**
    * The ID is the hashCode of the chosen identity string: personalReminderId prefixed with
    * "personal:" when present, else followUpId, else the reminder's own id. Example: a reminder
    * with followUpId F1 and id R9 uses "F1".hashCode(), so all reminders of one follow-up share
    * one notification slot and a newer one replaces the older. showReminderNotification,
    * clearWorkspaceData and saveCalendarReminders all recompute this same value to post, cancel or
    * match notifications.
    */
   public static int notificationId(JSONObject value) {
      // Personal reminders use a namespaced key so they never share an ID with a follow-up.
      String personalReminderId = value.optString("personalReminderId");
      personalReminderId.getClass();
      String identity = KotlinTextUtils.isNullOrEmpty(personalReminderId)
             ? value.optString("followUpId", value.optString("id"))
             : StringFormat.concat("personal:", value.optString("personalReminderId"));
      return identity.hashCode();
   }

   /**
    * All four values go into the data URI through Uri.encode, so a slash inside an identifier does
    * not add a path segment, while followUpId and personalReminderId become extras only when
    * non-empty. The open request code is 0 for every reminder, so the distinct URI is what keeps
    * one reminder's PendingIntent from being reused for another.
    */
   public static PendingIntent buildOpenIntent(Context context, String clientId, String followUpId, String workspaceId, String personalReminderId) {
      // Every identifier goes into the data URI so each record gets its own PendingIntent.
      context.getClass();
      followUpId.getClass();
      workspaceId.getClass();
      Intent intent = new Intent(context, MainActivity.class)
         .addFlags(872415232)
         .setData(Uri.parse("belnolia://record/" + Uri.encode(workspaceId) + "/" + Uri.encode(clientId) + "/" + Uri.encode(followUpId) + "/" + Uri.encode(personalReminderId)))
         .putExtra("clientId", clientId)
         .putExtra("workspaceId", workspaceId);
      intent.getClass();
      if(!KotlinTextUtils.isNullOrEmpty(followUpId)) intent.putExtra("followUpId", followUpId);
      if(!KotlinTextUtils.isNullOrEmpty(personalReminderId)) intent.putExtra("personalReminderId", personalReminderId);
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 201326592);
      pendingIntent.getClass();
      return pendingIntent;
   }

   /**
    * flags is a bit set. Bit 8 replaces workspaceId with the active business read from crm.bin,
    * using an empty object when the file is absent, and bit 4 replaces followUpId with "".
    * Example: sendTestNotification passes 28; 28 & 8 = 8 and 28 & 4 = 4, so both replacements
    * happen and its null arguments are never used. The personal reminder id passed on is always
    * "".
    */
   public static PendingIntent buildDefaultOpenIntent(Context context, String clientId, String followUpId, String workspaceId, int flags) throws JSONException {
      String currentWorkspaceId = workspaceId;
      if((flags & 8) != 0) {
         String crmValue = LocalDataStore.instance.readEncrypted(context, "crm.bin");
         currentWorkspaceId = CloudAccountManager.getActiveBusinessId(new JSONObject(crmValue != null ? crmValue : "{}"));
      }
      String nextFollowUpId = (flags & 4) != 0 ? "" : followUpId;
      return buildOpenIntent(context, clientId, nextFollowUpId, currentWorkspaceId, "");
   }

   /**
    * Validates a one-based, inclusive page selection against a document of totalPages pages and
    * returns the chosen zero-based indices. totalPages must be 1 to 10,000, and pageStart and any
    * pageEnd must not exceed it. Without pageEnd the range is cut to maxFrames pages; an explicit
    * pageEnd that spans more than maxFrames fails with selection_frame_limit.
    */
   public static List selectPages(int totalPages, FrameSelectionOptions options) {
      int maxPages = options.maxFrames;
      Integer endPage = options.pageEnd;
      int startPage = options.pageStart;
      if(1 <= totalPages && totalPages < 10001 && startPage <= totalPages &&
          (endPage == null || endPage.intValue() <= totalPages)) {
         // Example: totalPages 50, pageStart 3, maxFrames 5 and no pageEnd give finalEnd min(50, 3
         // + 5 - 1) = 7, a span of 5, and indices 2 to 6. With pageEnd 9 instead the span is 7,
         // which exceeds 5 and fails.
         int finalEnd = endPage != null ? endPage : Math.min(totalPages, startPage + maxPages - 1);
         if((finalEnd - startPage + 1) > maxPages) {
            Checks.throwIllegalArgumentMessage("selection_frame_limit");
            return null;
         }

         // Convert the one-based inclusive page range to zero-based page indices.
         return ListUtils.toList(RangeUtils.range(startPage - 1, finalEnd));
      }

      Checks.throwIllegalArgumentMessage("invalid_page_range");
      return null;
   }

   /**
    * Builds the broadcast PendingIntent for one reminder's alarm. The reminder id is both an extra
    * and part of the data URI, and the request code is always 0, so the URI is what makes alarms
    * for different ids distinct. Rebuilding it for the same id yields a matching PendingIntent,
    * which is how scheduleReminder replaces an existing alarm and how clearWorkspaceData and
    * saveCalendarReminders cancel one.
    */
   public static PendingIntent buildReminderAlarmIntent(FollowUpReminders lock, Context context, String reminderId) {
      Intent intent = new Intent(context, ReminderReceiver.class)
         .setAction("com.belnolia.belnolia_crm.REMIND")
         .setData(Uri.parse("belnolia://com.belnolia.belnolia_crm.REMIND/" + Uri.encode(reminderId)))
         .putExtra("id", reminderId);
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 201326592);
      pendingIntent.getClass();
      return pendingIntent;
   }

   /**
    * Posts the notification for one reminder or withdraws it. It reads crm.bin and cancels the
    * reminder's notification instead of posting in three cases: account removal is pending, the
    * reminder's workspace (default "personal") is not the active business, or a personal reminder
    * is no longer listed as Pending in settings.personalReminders. Without the notification
    * permission on API 33 and later it returns quietly, neither posting nor cancelling. isMissed
    * wraps the body in the missed-reminder template, and isUpdate makes a repost of an existing
    * notification alert only once.
    */
   public static void showReminderNotification(Context context, JSONObject reminder, boolean isMissed, boolean isUpdate) throws JSONException {
      String stored = LocalDataStore.instance.readEncrypted(context, "crm.bin");
      JSONObject crm = new JSONObject(stored != null ? stored : "{}");
      reminder.getClass();
      if(CloudAccountManager.isAccountRemovalPending(CloudAccountManager.kind9, crm)) {
         context.getSystemService(NotificationManager.class).cancel(notificationId(reminder));
         return;
      }

      String activeWorkspaceId = CloudAccountManager.getActiveBusinessId(crm);
      if(!activeWorkspaceId.equals(reminder.optString("workspaceId", "personal"))) {
         context.getSystemService(NotificationManager.class).cancel(notificationId(reminder));
         return;
      }
      String personalReminderId = reminder.optString("personalReminderId");
      personalReminderId.getClass();
      if(!KotlinTextUtils.isNullOrEmpty(personalReminderId)) {
         JSONObject settings = crm.optJSONObject("settings");
         if(settings == null) {
            context.getSystemService(NotificationManager.class).cancel(notificationId(reminder));
            return;
         }
         JSONArray personalReminders = settings.optJSONArray("personalReminders");
         if(personalReminders == null) {
            context.getSystemService(NotificationManager.class).cancel(notificationId(reminder));
            return;
         }
         // Scans settings.personalReminders for an entry whose id matches and whose status is
         // Pending; finding none cancels the notification and returns.
         boolean activePersonalReminder = false;
         Iterable<Integer> indices = RangeUtils.range(0, personalReminders.length());
         if(!(indices instanceof Collection) || !((Collection)indices).isEmpty()) {
            Iterator<Integer> iterator = indices.iterator();
            while(iterator.hasNext()) {
               JSONObject personalReminder = personalReminders.getJSONObject(((IntRangeIterator)iterator).nextInt());
               if(Equality.areEqual(personalReminder.optString("id"), personalReminderId) &&
                   Equality.areEqual(personalReminder.optString("status"), "Pending")) {
                  activePersonalReminder = true;
                  break;
               }
            }
         }
         if(!activePersonalReminder) {
            context.getSystemService(NotificationManager.class).cancel(notificationId(reminder));
            return;
         }
      }
      if(Build.VERSION.SDK_INT >= 33 && context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0)
         return;
      // Posting to a channel that does not exist shows nothing on Android 8 and later, so the
      // channels are created before every post; createNotificationChannels keeps the user's
      // choices for channels that already exist.
      createNotificationChannels(context);
      String body = reminder.optString("body");
      // Example: a missed reminder with body "Call back" becomes the localized template with
      // {details} replaced, which in the untranslated text reads "Missed reminder · Call back".
      if(isMissed) {
         String localized = LocalizedText.localize(context, "Missed reminder \u00b7 {details}");
         body.getClass();
         body = StringUtils.replace(localized, "{details}", body);
      }
      // hidePrivateText is true when app lock is on, and revealWhenLocked is true only when
      // settings.notificationDetailsWhenLocked equals Boolean.TRUE. Example: with app lock on and
      // the setting absent, showDetails is false, so the visible notification carries the generic
      // title and the unlock prompt, and the lock-screen public version carries the generic title
      // and the open-the-app prompt. With app lock off and the setting false, the visible
      // notification shows the real text but the lock-screen version stays generic. With the
      // setting true, both show the real title and body.
      boolean hidePrivateText = LocalDataStore.instance.isAppLockEnabled(context);
      JSONObject settings = crm.optJSONObject("settings");
      Object revealPreference = settings != null ? settings.opt("notificationDetailsWhenLocked") : null;
      String storedTitle = reminder.optString("title");
      storedTitle.getClass();
      String notificationBody = body;
      boolean revealWhenLocked = Equality.areEqual(revealPreference, Boolean.TRUE);
      boolean showDetails = revealWhenLocked || !hidePrivateText;
      String safeTitle = LocalizedText.localize(context, "Circles AI reminder");
      // An empty stored title falls back to the generic title. The title is cut to 240 and the
      // body to 4096 by KotlinTextUtils.truncate.
      String actualTitle = KotlinTextUtils.truncate(240, KotlinTextUtils.isNullOrEmpty(storedTitle) ? safeTitle : storedTitle);
      String actualBody = KotlinTextUtils.truncate(4096, notificationBody);
      String title = showDetails ? actualTitle : safeTitle;
      String visibleBody = showDetails ? actualBody : LocalizedText.localize(context, "Unlock Circles AI to view your reminder.");
      String lockedTitle = revealWhenLocked ? actualTitle : safeTitle;
      String lockedBody = revealWhenLocked ? actualBody : LocalizedText.localize(context, "Open the app to view your reminder.");
      String clientId = reminder.optString("clientId");
      clientId.getClass();
      String followUpId = reminder.optString("followUpId");
      followUpId.getClass();
      String workspaceId = reminder.optString("workspaceId", "personal");
      workspaceId.getClass();
      String personalReminderIdForIntent = reminder.optString("personalReminderId");
      personalReminderIdForIntent.getClass();
      // The same open intent serves as both the tap target and the Open action.
      PendingIntent openIntent = buildOpenIntent(context, clientId, followUpId, workspaceId, personalReminderIdForIntent);
      // publicVersion is what the lock screen shows in place of a notification whose own
      // visibility hides its content; its text is the locked title and body chosen above.
      Notification publicVersion = new Notification.Builder(context, "belnolia_followups_v1")
          .setSmallIcon(R.drawable.ic_crm_notification)
          .setContentTitle(lockedTitle)
          .setContentText(lockedBody)
          .setStyle((new Notification.BigTextStyle()).bigText(lockedBody))
          .setVisibility(1)
          .build();

      Notification.Action openAction = new Notification.Action.Builder(null, LocalizedText.localize(context, "Open"), openIntent).build();
      // These extras are read back later. saveCalendarReminders uses the follow-up id, personal
      // id, workspace and reveal flag to find stale or outdated notifications, and
      // clearWorkspaceData uses the workspace to cancel them.
      Bundle extras = new Bundle();
      extras.putString("belnoliaFollowUpId", reminder.optString("followUpId"));
      extras.putString("personalReminderId", reminder.optString("personalReminderId"));
      extras.putString("crmWorkspaceId", reminder.optString("workspaceId", "personal"));
      extras.putBoolean("crmNotificationDetailsWhenLocked", revealWhenLocked);
      Notification notification = (new Notification.Builder(context, "belnolia_followups_v1"))
         .setSmallIcon(R.drawable.ic_crm_notification)
         .setContentTitle(title)
         .setContentText(visibleBody)
         .setStyle((new Notification.BigTextStyle()).bigText(visibleBody))
         .setContentIntent(openIntent)
         .setAutoCancel(true)
         .setOnlyAlertOnce(isUpdate)
         .setCategory("reminder")
         .addExtras(extras)
         .setColor(Color.rgb(8, 127, 140))
         .setVisibility(revealWhenLocked ? 1 : 0)
         .setPublicVersion(publicVersion)
         .addAction(openAction)
         .build();
      notification.getClass();
      // Posting under notificationId(reminder) replaces any notification already shown with that
      // ID, so one follow-up or personal reminder occupies a single slot.
      context.getSystemService(NotificationManager.class).notify(notificationId(reminder), notification);
   }

   /**
    * Copies a JSONObject's top-level entries into an insertion-ordered map, in the order keys()
    * yields them, turning JSONObject.NULL into a real null. Nested JSONObject and JSONArray values
    * are put in as they are. jsonToMap is the same walk without the null conversion.
    */
   public static LinkedHashMap toLinkedMap(JSONObject value) {
      value.getClass();
      Iterator<String> keyIterator = value.keys();
      keyIterator.getClass();
      LazyIterable keys = IteratorUtils.asSequence(keyIterator);
      LinkedHashMap map = new LinkedHashMap();
      for(Iterator iterator = keys.iterator(); iterator.hasNext();) {
         String key = (String)iterator.next();
         Object element = value.opt(key);
         if(Equality.areEqual(element, JSONObject.NULL)) {
            element = null;
         }
         map.put(key, element);
      }
      return map;
   }

   /**
    * Runs handler over items in order, asking task.check() before each one, and stops at the first
    * false; the returned list is the prefix that was handled. Only 1 to 20 items are allowed,
    * otherwise the result is invalid_selection. Example: with five items, if check() turns false
    * before the third, the first two are returned; if it is false before the first, nothing was
    * handled and extraction_time_limit is reported.
    */
   public static ArrayList extractWithinTimeLimit(List items, Task task, FrameHandler handler) {
      int size = items.size();
      if(1 <= size && size < 21) {
         ArrayList<Object> extracted = new ArrayList<>();
         for(Object item: items) {
            if(!((Boolean)task.check()).booleanValue()) {
               break;
            }

            handler.handle(item);
            extracted.add(item);
         }

         if(extracted.isEmpty()) {
            Checks.throwIllegalArgumentMessage("extraction_time_limit");
            return null;
         }

         return extracted;
      }

      Checks.throwIllegalArgumentMessage("invalid_selection");
      return null;
   }

   /**
    * Builds a LocalDataStore key of the form memory-documents/<cacheKey>/<relativePath>, the same
    * prefix pruneMemoryNamespaces uses to read index.bin. In this class relativePath is either
    * index.bin or <generation>/<documentKey>.bin.
    */
   public static String documentPath(ScopeRecord scopeRecord, String relativePath) throws IOException, NoSuchAlgorithmException {
      String cacheKey = scopeRecord.cacheKey();
      return "memory-documents/" + cacheKey + "/" + relativePath;
   }

   /**
    * Deletes a file or directory tree inside the memory root. collectFiles adds children before
    * their parent, so walking the list in order empties each directory before deleting it. A
    * missing target is a no-op, an entry that disappears meanwhile is skipped, and the first
    * delete that fails stops the walk with an error. cacheRoot ends in a separator, so the memory
    * root itself never passes the prefix check; only paths below it do.
    */
   public static void clearPrivateCache(Context context, File file) throws IOException {
      if(!file.exists()) return;

      String cacheRoot = memoryRoot(context).getPath() + File.separator;
      ArrayList<File> files = new ArrayList<>();
      collectFiles(cacheRoot, files, file);
      Iterator<File> filesIterator = files.iterator();
      while(filesIterator.hasNext()) {
         File persistentOrDirectory = (File)filesIterator.next();
         if(!persistentOrDirectory.exists() || persistentOrDirectory.delete()) {
            continue;
         }

         Checks.throwIllegalArgumentMessage("Could not remove a private memory cache.");
         return;
      }
   }

   /**
    * Recursively lists node and everything under it, after checking that each canonical path
    * starts with cacheRoot. getCanonicalPath resolves ".." and symbolic links, so a link that
    * points outside the root fails the check and stops collection before anything is deleted.
    * Children are added before node, giving a post-order list. When listFiles returns null, only
    * node itself is added.
    */
   public static final void collectFiles(String cacheRoot, ArrayList files, File node) throws IOException {
      String nodePath = node.getCanonicalPath();
      nodePath.getClass();
      if(!nodePath.startsWith(cacheRoot)) {
         Checks.throwIllegalArgumentMessage("Invalid private memory cache path.");
         return;
      }

      if(node.isDirectory()) {
         File[] nodeArr = node.listFiles();
         if(nodeArr != null) {
            for(File element: nodeArr) {
               collectFiles(cacheRoot, files, element);
            }

         }
      }

      files.add(node);
   }

   /**
    * Reports a failure to a ResultReceiver with result code Integer.MAX_VALUE and a Bundle in
    * which FAILURE_RESPONSE is true, EXCEPTION_TYPE comes from layout and EXCEPTION_MESSAGE comes
    * from message.
    */
   public static void sendFailure(ResultReceiver callback, String layout, String message) {
      callback.getClass();
      Bundle extras = new Bundle();
      extras.putBoolean("FAILURE_RESPONSE", true);
      extras.putString("EXCEPTION_TYPE", layout);
      extras.putString("EXCEPTION_MESSAGE", message);
      callback.send(Integer.MAX_VALUE, extras);
   }

   /**
    * Returns the canonical <filesDir>/memory-documents and requires its canonical parent to be the
    * canonical files directory. If memory-documents is a symbolic link to somewhere else, the
    * parents differ and the call fails. The directory is not created here; prepareMemoryDocuments
    * makes the namespace directories with mkdirs.
    */
   public static File memoryRoot(Context context) throws IOException {
      File root = new File(context.getFilesDir(), "memory-documents").getCanonicalFile();
      if(Equality.areEqual(root.getParentFile(), context.getFilesDir().getCanonicalFile()))
         return root;

      Checks.throwIllegalArgumentMessage("Failed requirement.");
      return null;
   }

   /**
    * Picks up to maxFrames timestamps, in milliseconds, spread evenly over [rangeStartMs,
    * rangeEndMs) of a video lasting durationMs. The duration must be 1 to 86,400,000 ms (24
    * hours), and the range must be non-empty and end within it; rangeEndMs defaults to the full
    * duration. The frame count is capped at the range length in milliseconds, so consecutive
    * frames differ by at least one millisecond.
    */
   public static List videoFrameTimes(long durationMs, FrameSelectionOptions options) {
      long sourceDuration = durationMs;
      FrameSelectionOptions value = options;
      long startMs = value.rangeStartMs;
      if(1L <= sourceDuration && sourceDuration < 86400001L) {
         Long rangeEnd = (Long)value.rangeEndMs;
         long endMs = rangeEnd != null ? rangeEnd : sourceDuration;
         if(startMs < endMs && endMs <= sourceDuration) {
            long frameCount = value.maxFrames;
            long selectedDuration = endMs - startMs;
            int safeCount = (int)Math.min(frameCount, selectedDuration);
            // With one frame the start time alone is returned, which also avoids dividing by count
            // - 1 = 0 below.
            if(safeCount == 1) {
               return ArrayUtils.singleton(startMs);
            }

            // Spread the frames evenly over the range, including both ends.
            Iterable<Integer> positions = RangeUtils.range(0, safeCount);
            ArrayList<Long> times = new ArrayList<>(CollectionUtils.sizeOf(positions));
            Iterator<Integer> iterator = positions.iterator();
            while(iterator.hasNext()) {
               int index = ((IntRangeIterator)iterator).nextInt();
               // The product is taken before the division, in long arithmetic. Example: range 0 to
               // 1000 with maxFrames 5 gives count 5 and offsets 999 * i / 4 = 0, 249, 499, 749,
               // 999, so the last frame falls at the end minus one millisecond rather than at the
               // end itself.
               long offset = (selectedDuration - 1L) * index / (safeCount - 1);
               times.add(Long.valueOf(offset + startMs));
            }

            return times;
         }

         Checks.throwIllegalArgumentMessage("invalid_video_range");
         return null;
      }

      Checks.throwIllegalArgumentMessage("unsupported_video_duration");
      return null;
   }

   public static void saveLocalBusinesses(Context context, ArrayList accounts) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      // Refuses to save more than 550 entries in total, or more than 500 as counted by
      // countNonDeviceEntries, which leaves each account's own default business
      // (local_account_<owner>) out of the count. Example: 520 entries of which 30 are such
      // defaults count as 490 and may be saved. removeBusinessesOwnedBy and
      // ensureLocalBusinessForAccount write through here, so the same limits apply to them.
      if(countNonDeviceEntries(accounts) <= 500 && accounts.size() <= 550) {
         LocalDataStore store = LocalDataStore.instance;
         String payload = new JSONArray(accounts).toString();
         payload.getClass();
         store.writeEncrypted(context, payload, "local-businesses.bin");
         return;
      }

      Checks.throwIllegalArgumentMessage("Remove an unused local business before adding another.");
   }

   /**
    * Replaces the whole of reminders.bin with the array's JSON text; nothing already stored is
    * merged in.
    */
   public static void saveReminders(Context context, JSONArray value) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      LocalDataStore store = LocalDataStore.instance;
      String payload = value.toString();
      payload.getClass();
      store.writeEncrypted(context, payload, "reminders.bin");
   }

   /**
    * Removes stored caller drafts that match an entry of criteria by both id and exact revision,
    * so a draft saved again with a higher revision after the criteria were built survives. A
    * criterion without an id is keyed as "", a non-numeric revision becomes null and matches
    * nothing, and for duplicate ids the later criterion wins. The KIND_4 lock is the one
    * saveCallerDraft and clearWorkspaceData on draftStore use, and readJsonArray re-enters it.
    */
   public static void pruneCallerDrafts(Context context, List criteria) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
      FollowUpReminders lock = FollowUpReminders.KIND_4;
      synchronized(lock) {
         context.getClass();
         int capacity = MapUtils.mapCapacity(CollectionUtils.sizeOf(criteria));
         Map<String, Integer> revisions = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
         for(Map element: (List<Map>)criteria) {
            Object idValue = element.get("id");
            String key = idValue == null ? null : idValue.toString();
            if(key == null) {
               key = "";
            }

            Object revisionValue = element.get("revision");
            Number number = revisionValue instanceof Number ? (Number)revisionValue : null;
            Integer revision = number == null ? null : number.intValue();
            revisions.put(key, revision);
         }

         ArrayList drafts = lock.readJsonArray(context, "caller-drafts.bin");
         ArrayList remainingDrafts = new ArrayList();
         for(Object element: drafts) {
            JSONObject record = (JSONObject)element;
            Integer integer = revisions.get(record.getString("id"));
            int revisionValue = record.getInt("revision");
            // A draft is kept when its id is not in criteria or its stored revision differs; a
            // stored draft without an integer revision makes getInt throw, and then nothing is
            // written.
            if(integer == null || integer.intValue() != revisionValue) {
               remainingDrafts.add(element);
            }
         }

         LocalDataStore store = LocalDataStore.instance;
         String payload = new JSONArray(remainingDrafts).toString();
         payload.getClass();
         store.writeEncrypted(context, payload, "caller-drafts.bin");
      }
   }

   /**
    * Stores one caller draft under the KIND_4 lock. id and clientId must both be non-empty,
    * otherwise the error is the no-client message. The revision must be positive, the note at most
    * 12,000 characters, and briefText at most 6,000 characters once it differs from briefOriginal;
    * all three failures use the call-note-too-long message. A stored copy with an equal or higher
    * revision makes the call return without writing, so a late or repeated save cannot roll a
    * draft back. Any exception, checked or not, leaves through rethrow unchanged.
    */
   public static void saveCallerDraft(Context context, JSONObject value) {
      try {
         FollowUpReminders lock = FollowUpReminders.KIND_4;
         synchronized(lock) {
            context.getClass();
            String draftId = value.optString("id");
            draftId.getClass();
            if(!KotlinTextUtils.isNullOrEmpty(draftId)) {
               String clientId = value.optString("clientId");
               clientId.getClass();
               if(!KotlinTextUtils.isNullOrEmpty(clientId)) {
                  if(value.getInt("revision") <= 0
                      || !Equality.areEqual(value.optString("briefText"), value.optString("briefOriginal")) && value.optString("briefText").length() > 6000
                      || value.optString("noteText").length() > 12000) {
                     throw new IllegalArgumentException("The call note is too long.");
                  }

                  ArrayList drafts = lock.readJsonArray(context, "caller-drafts.bin");
                  ArrayList list = new ArrayList(drafts);
                  JSONObject existingDraft = null;
                  for(Object element: list) {
                     if(Equality.areEqual(((JSONObject)element).getString("id"), value.getString("id"))) {
                        existingDraft = (JSONObject)element;
                        break;
                     }
                  }

                  // Example: stored revision 3 and incoming 3 returns here with no change;
                  // incoming 4 goes on to replace the stored copy.
                  if(existingDraft != null && existingDraft.getInt("revision") >= value.getInt("revision")) {
                     return;
                  }

                  // Drop every stored copy of this draft, compacting the list in place.
                  int keptCount = 0;
                  // In-place filter: readIndex walks every element and writeIndex counts the kept
                  // ones, moving each kept element down over the removed ones. Example: [A, X, B]
                  // where X has the draft's id becomes [A, B, B] with keptCount 2, and the loop
                  // below then removes index 2, leaving [A, B].
                  int lastIndex = list.size() - 1;
                  if(lastIndex >= 0) {
                     int writeIndex = 0;
                     int readIndex = 0;
                     while(true) {
                        Object element = list.get(readIndex);
                        JSONObject draft = (JSONObject)element;
                        draft.getClass();
                        if(!Equality.areEqual(draft.getString("id"), value.getString("id"))) {
                           if(writeIndex != readIndex) {
                              list.set(writeIndex, element);
                           }

                           ++writeIndex;
                        }

                        if(readIndex == lastIndex) {
                           break;
                        }

                        ++readIndex;
                     }

                     keptCount = writeIndex;
                  }

                  if(keptCount < list.size()) {
                     int removeIndex = list.size() - 1;
                     if(keptCount <= removeIndex) {
                        while(true) {
                           list.remove(removeIndex);
                           if(removeIndex == keptCount) {
                              break;
                           }

                           --removeIndex;
                        }
                     }
                  }

                  // The draft is appended as a copy parsed from value's JSON text, so it lands at
                  // the end of the list whether or not an older revision was removed.
                  list.add(new JSONObject(value.toString()));
                  String payload = new JSONArray(list).toString();
                  payload.getClass();
                  // The list may hold at most 1,000 drafts and its JSON at most 16,777,216 UTF-8
                  // bytes (16 MiB); exceeding either fails with the import-first message and
                  // nothing is written.
                  if(list.size() <= 1000) {
                     byte[] bytes = payload.getBytes(Charsets.UTF_8);
                     bytes.getClass();
                     if(bytes.length <= 16777216) {
                        LocalDataStore.instance.writeEncrypted(context, payload, "caller-drafts.bin");
                        return;
                     }
                  }

                  throw new IllegalArgumentException("Open Circles AI to import saved call notes before adding more.");
               }
            }
            throw new IllegalArgumentException("The call draft has no client.");
         }
      }
      catch(Throwable thrown) {
         // rethrow is declared to return RuntimeException, but it throws the original Throwable,
         // so the IllegalArgumentException from above and checked storage exceptions reach the
         // caller as they were thrown.
         throw rethrow(thrown);
      }
   }

   /**
    * Captures the scope a memory operation works in: the workspace, the user and the exact crm.bin
    * text. With no crm.bin it throws. spec must carry expectedIdentity and an
    * expectedWorkspaceId equal to the active business. A null expectedIdentity stands for
    * "device". Anything else throws, so a request made for one account or business is refused
    * after a switch.
    */
   public static ScopeRecord loadMemorySource(Context context, Map spec) throws JSONException {
      String rawState = LocalDataStore.instance.readEncrypted(context, "crm.bin");
      if(rawState == null) {
         CheckFailures.error("Save this business before preparing its memory.");
         return null;
      }

      JSONObject state = new JSONObject(rawState);
      // A pending account removal blocks memory access before the active business is applied or
      // compared.
      if(CloudAccountManager.isAccountRemovalPending(CloudAccountManager.kind9, state)) {
         Checks.throwIllegalArgumentMessage("Reconnect and unlock this business before reading its memory.");
         return null;
      }

      // applyActiveBusiness receives the raw crm.bin text before the active business id and the
      // cloud user id are read; the comparisons below use those values.
      CloudAccountManager.applyActiveBusiness(context, rawState);
      String workspaceId = CloudAccountManager.getActiveBusinessId(state);
      String userId = CloudAccountManager.getCloudUserId(context);
      if(spec.containsKey("expectedIdentity") && Equality.areEqual(spec.get("expectedWorkspaceId"), workspaceId)) {
         Object expectedUser = spec.get("expectedIdentity");
         if((expectedUser == null ? "device" : expectedUser).equals(userId)) {
            // ScopeRecord keeps the exact crm.bin text as source. verifyMemorySource later
            // compares the live file with it character for character, and prepareMemoryDocuments
            // and readMemoryDocument hash it to check sourceHash.
            return new ScopeRecord(workspaceId, userId, rawState, state);
         }
      }

      Checks.throwIllegalArgumentMessage("The active business or account changed.");
      return null;
   }

   /**
    * Returns indices 0 to requestedFrames - 1 when every frame may be taken: allowAll is set,
    * requestedFrames is 1 to maxFrames, and the range covers the whole video, starting at 0 and
    * ending at the duration or left unset. Example: requestedFrames 3 over the full range of a
    * 10,000 ms video returns [0, 1, 2]; a range starting at 1 ms fails with
    * all_frames_unavailable. The duration limit is the same 1 to 86,400,000 ms as in
    * videoFrameTimes.
    */
   public static List allFrames(int requestedFrames, long duration, FrameSelectionOptions options, boolean allowAll) {
      int frames = requestedFrames;
      long durationMs = duration;
      FrameSelectionOptions value = options;
      if(1L <= durationMs && durationMs < 86400001L) {
         if(allowAll && 1 <= frames && frames <= value.maxFrames && value.rangeStartMs == 0L) {
            Long rangeEnd = (Long)value.rangeEndMs;
            if(rangeEnd == null || rangeEnd.longValue() == durationMs) {
               return ListUtils.toList(RangeUtils.range(0, frames));
            }
         }

         Checks.throwIllegalArgumentMessage("all_frames_unavailable");
         return null;
      }

      Checks.throwIllegalArgumentMessage("unsupported_video_duration");
      return null;
   }

   /**
    * Returns the base APK path followed by every split path in splitSourceDirs order; with no
    * splits the array holds only sourceDir.
    */
   public static String[] apkPaths(Context context) {
      ApplicationInfo info = context.getApplicationInfo();
      String[] splits = info.splitSourceDirs;
      if(splits == null || splits.length == 0) return new String[]{info.sourceDir};

      String[] paths = new String[splits.length + 1];
      paths[0] = info.sourceDir;
      System.arraycopy(splits, 0, paths, 1, splits.length);
      return paths;
   }

   /**
    * Posts a fixed test notification on the follow-up channel after checking that notifications
    * are enabled for the app and that the channel's importance is not 0. Channels are created
    * before the lookup, so getNotificationChannel finds the channel even on first use. The fixed
    * ID 100001 makes repeated tests replace one another, and the tap target from
    * buildDefaultOpenIntent with flags 28 opens the active business with no follow-up selected.
    */
   public static void sendTestNotification(MainActivity activity) throws JSONException {
      if(!activity.getSystemService(NotificationManager.class).areNotificationsEnabled()) {
         Checks.throwIllegalArgumentMessage("Enable notifications first, then try the test again.");
         return;
      }

      createNotificationChannels(activity);
      NotificationManager manager = activity.getSystemService(NotificationManager.class);
      if(manager.getNotificationChannel("belnolia_followups_v1").getImportance() == 0) {
         Checks.throwIllegalArgumentMessage("The Follow-up reminders notification category is disabled in Android settings.");
         return;
      }

      Notification notification = (new Notification.Builder(activity, "belnolia_followups_v1"))
         .setSmallIcon(R.drawable.ic_crm_notification)
         .setContentTitle(LocalizedText.localize(activity, "Your reminders are ready"))
         .setContentText(LocalizedText.localize(activity, "This is a Circles AI test notification. Check that you can hear the sound."))
         .setAutoCancel(true)
         .setColor(Color.rgb(8, 127, 140))
         .setContentIntent(buildDefaultOpenIntent(activity, "", null, null, 28))
         .build();
      notification.getClass();
      activity.getSystemService(NotificationManager.class).notify(100001, notification);
   }

   /**
    * Sets alarms for reminders still in the future. It keeps entries whose time is after now and
    * that are not fired, sorts them with DispatchComparator(14), keeps the first 400 and passes
    * each to scheduleReminder on KIND_8. The return value is the number handed on, not a number of
    * notifications. Example: 500 future unfired reminders lead to 400 alarm requests and a return
    * of 400; the other 100 can get alarms on a later call, such as the one handleReminderAlarm
    * makes after each reminder fires.
    */
   public static int notifyDueReminders(Context context, JSONArray reminders) throws JSONException {
      long nowMillis = System.currentTimeMillis();
      Iterable<Integer> indices = RangeUtils.range(0, reminders.length());
      ArrayList reminderArray = new ArrayList(CollectionUtils.sizeOf(indices));
      Iterator<Integer> iterator = indices.iterator();
      while(iterator.hasNext()) {
         reminderArray.add(reminders.getJSONObject(((IntRangeIterator)iterator).nextInt()));
      }

      List filtered = new ArrayList();
      Iterator reminderIterator = reminderArray.iterator();
      while(reminderIterator.hasNext()) {
         Object reminderObj = reminderIterator.next();
         JSONObject reminder = (JSONObject)reminderObj;

         // A reminder whose time equals now counts as past and is skipped.
         boolean isExpired = reminder.getLong("time") <= nowMillis;
         boolean isFired = reminder.optBoolean("fired");
         if(!isExpired && !isFired) {
            filtered.add(reminderObj);
         }
      }

      List sorted = ListUtils.sortedWith(filtered, new DispatchComparator(14));
      List reminderList = ListUtils.take(400, sorted);
      Iterator readyIterator = reminderList.iterator();
      while(readyIterator.hasNext()) {
         Object readyObj = readyIterator.next();
         JSONObject ready = (JSONObject)readyObj;
         ready.getClass();
         KIND_8.scheduleReminder(context, ready);
      }

      return reminderList.size();
   }

   /**
    * Re-checks, just before memory is read or its index is written, that the scope captured by
    * loadMemorySource still holds. The raw crm.bin text must equal expected.source exactly, and
    * the workspace must not be in the middle of a reset. The signed-in user is read from the
    * cloud.session JSON inside credentials.bin; with no session the user is "device".
    */
   public static void verifyMemorySource(Context context, ScopeRecord expected) throws JSONException {
      LocalDataStore store = LocalDataStore.instance;
      String rawState = store.readEncrypted(context, "crm.bin");
      if(!Equality.areEqual(rawState, expected.source)) {
         Checks.throwIllegalArgumentMessage("Memory source changed before it was read or saved.");
         return;
      }

      if(BusinessResetter.isResetting(expected.workspace)) {
         Checks.throwIllegalArgumentMessage("Memory source changed before it was read or saved.");
         return;
      }

      // The signed-in user must match the identity the memory was prepared for.
      String sessionPayload = store.readEncrypted(context, "credentials.bin");
      JSONObject session = null;
      if(sessionPayload != null) {
         String sessionJson = new JSONObject(sessionPayload).optString("cloud.session");
         if(sessionJson != null) {
            // An empty cloud.session string counts as no session.
            sessionJson = KotlinTextUtils.isNullOrEmpty(sessionJson) ? null : sessionJson;
            if(sessionJson != null) {
               session = new JSONObject(sessionJson);
            }
         }
      }

      String currentUserId = "device";
      if(session != null) {
         JSONObject sessionUser = session.optJSONObject("user");
         // A session whose user object or user id is missing yields "", which fails the identifier
         // pattern below. A real session whose id is literally "device" is refused, so it cannot
         // pass as the signed-out identity.
         currentUserId = sessionUser != null ? sessionUser.optString("id") : null;
         if(currentUserId == null) {
            currentUserId = "";
         }

         if(currentUserId.equals("device")) {
            Checks.throwIllegalArgumentMessage("The account session has no valid user identity. Sign in again.");
            return;
         }

         // Ids must be 1 to 100 characters of letters, digits, underscore and hyphen, the same
         // rule ensureLocalBusinessForAccount applies to owner ids.
         Pattern idPattern = Pattern.compile("[A-Za-z0-9_-]{1,100}");
         idPattern.getClass();
         if(!idPattern.matcher(currentUserId).matches()) {
            Checks.throwIllegalArgumentMessage("The account session has no valid user identity. Sign in again.");
            return;
         }

      }

      // Passes only when the user matches expected.identity and hasAccessNotice(session) is false.
      // Even then, a present cloudWorkspace whose leaseUntil is missing (read as 0) or in the past
      // throws. Every other case throws as an account change.
      if(currentUserId.equals(expected.identity) && !ChannelUtils.hasAccessNotice(session)) {
         JSONObject cloudWorkspace = expected.state.optJSONObject("settings");
         cloudWorkspace = cloudWorkspace != null ? cloudWorkspace.optJSONObject("cloudWorkspace") : null;
         // The lease comes from the state captured at load time rather than from a fresh read;
         // that is the same text as the live file, because the source comparison above passed.
         if(cloudWorkspace != null && cloudWorkspace.optLong("leaseUntil") <= System.currentTimeMillis()) {
            Checks.throwIllegalArgumentMessage("Reconnect before reading this business's memory.");
         }

         return;
      }

      Checks.throwIllegalArgumentMessage("The active account changed or requires review.");
   }

   /**
    * Counts businesses toward the 500 limit in saveLocalBusinesses. An entry is left out only when
    * it has a non-device owner and its id is local_account_<owner>, that owner's default business;
    * every device-owned entry, including "personal", is counted. Example: personal owned by
    * device, local_account_u1 owned by u1 and local_x owned by u1 count as 2.
    */
   public static int countNonDeviceEntries(ArrayList businesses) {
      boolean empty = businesses.isEmpty();
      if(empty) {
         return 0;
      }

      int count = 0;
      for(Object element: businesses) {
         JSONObject businessData = (JSONObject)element;
         String ownerId = businessData.optString("ownerId", "device");
         if(!Equality.areEqual(ownerId, "device")) {
            String expectedId = ownerId.equals("device") ? "personal" : "local_account_".concat(ownerId);
            if(Equality.areEqual(businessData.optString("id"), expectedId)) {
               continue;
            }
         }

         ++count;
         // The counter is an int; a negative value after incrementing means it wrapped, which
         // throws ArithmeticException.
         if(count < 0) {
            throw new ArithmeticException("Count overflow has happened.");
         }

      }

      return count;
   }

   /**
    * Returns the longest prefix of text that fits both maxBytes of UTF-8 and maxChars UTF-16
    * units, walking whole code points. Each code point's byte size follows the UTF-8 ranges: up to
    * 127 takes one byte, up to 2047 two, up to 65535 three, and above that four. Negative limits
    * fail. Example: a, é, € and U+1F600 with maxBytes 6 and a large maxChars count 1 + 2 + 3 = 6,
    * and the last would bring it to 10, so the first three are returned. "ab" followed by U+1F600
    * with maxChars 3 stops at "ab", because that code point needs two chars.
    */
   public static String truncateUtf8(int maxBytes, int maxChars, String text) {
      text.getClass();
      if(maxBytes < 0 || maxChars < 0) {
         Checks.throwIllegalArgumentMessage("Failed requirement.");
         return null;
      }

      int bytes = 0;
      int index = 0;
      while(index < text.length()) {
         int codePoint = text.codePointAt(index);
         int nextBytes = bytes + (codePoint <= 127 ? 1 : (codePoint <= 2047 ? 2 : (codePoint <= 65535 ? 3 : 4)));
         // A surrogate pair is never split.
         if(nextBytes > maxBytes || Character.charCount(codePoint) + index > maxChars) {
            break;
         }

         index += Character.charCount(codePoint);
         bytes = nextBytes;
      }

      return text.substring(0, index);
   }

   /**
    * Deletes the memory namespaces under the memory root that the predicate selects. Each direct
    * subdirectory must be named with exactly 64 lowercase hex characters and resolve directly
    * under the root; the first one that does not fails the whole call and leaves the rest
    * untouched. Plain files at the top level are ignored. A namespace whose index.bin is missing
    * or cannot be read or parsed is deleted without consulting includeNamespace; one with a
    * readable index is deleted only when includeNamespace returns true for it.
    */
   public static void pruneMemoryNamespaces(Context context, FrameHandler includeNamespace) throws IOException {
      // When the memory root does not exist, listFiles returns null and there is nothing to prune.
      File[] nodeArr = memoryRoot(context).listFiles();
      if(nodeArr != null) {
         ArrayList<File> directories = new ArrayList<>();
         for(File node: nodeArr) {
            if(node.isDirectory()) {
               directories.add(node);
            }
         }

         Iterator<File> iterator = directories.iterator();
         while(iterator.hasNext()) {
            File directory = (File)iterator.next();
            String value = directory.getName();
            value.getClass();
            Pattern namespacePattern = Pattern.compile("[a-f0-9]{64}");
            namespacePattern.getClass();
            if(!namespacePattern.matcher(value).matches() || !Equality.areEqual(directory.getCanonicalFile().getParentFile(), memoryRoot(context))) {
               Checks.throwIllegalArgumentMessage("Invalid private memory namespace.");
               return;
            }

            Object result;
            try {
               String stored = LocalDataStore.instance.readEncrypted(context, "memory-documents/" + directory.getName() + "/index.bin");
               result = stored != null ? new JSONObject(stored) : null;
            }
            catch(Throwable throwable) {
               result = new Failure(throwable);
            }

            JSONObject index = result instanceof Failure ? null : (JSONObject)result;
            if(index != null && !((Boolean)includeNamespace.handle(index)).booleanValue()) {
               continue;
            }

            clearPrivateCache(context, directory);
         }

      }
   }

   /**
    * Closes closeable when it is not null and discards any IOException from close.
    */
   public static void closeQuietly(Closeable closeable) {
      if(closeable != null) {
         try {
            closeable.close();
         }
         catch(IOException ignored) {}
      }
   }

   /**
    * Creates or refreshes the app's two channels: the follow-up reminder channel with vibration,
    * lights in the app colour and a sound, and the client call card channel with its sound
    * cleared. For an ID that already exists, Android keeps the user's importance and sound choices
    * and takes only the new name and description, so calling this before every post does not reset
    * what the user changed.
    */
   public static void createNotificationChannels(Context context) {
      context.getClass();
      NotificationManager manager = context.getSystemService(NotificationManager.class);
      NotificationChannel followUpChannel = new NotificationChannel("belnolia_followups_v1",
            LocalizedText.localize(context, "Follow-up reminders"), 4);
      followUpChannel.setDescription(LocalizedText.localize(context, "Scheduled follow-ups and advance reminders"));
      followUpChannel.enableVibration(true);
      followUpChannel.enableLights(true);
      followUpChannel.setLightColor(Color.rgb(8, 127, 140));
      followUpChannel.setSound(RingtoneManager.getDefaultUri(2), new AudioAttributes.Builder().setUsage(10).build());
      followUpChannel.setLockscreenVisibility(0);
      manager.createNotificationChannel(followUpChannel);
      NotificationChannel clientCardChannel = new NotificationChannel("belnolia_client_cards_v1",
            LocalizedText.localize(context, "Client call cards"), 3);
      clientCardChannel.setDescription(LocalizedText.localize(context, "Client context when a phone call arrives"));
      clientCardChannel.setSound(null, null);
      clientCardChannel.setLockscreenVisibility(0);
      manager.createNotificationChannel(clientCardChannel);
   }

   /**
    * Reads a whole number from params. Only Integer and Long values are accepted and widened to
    * long; a missing key, null, a Double or any other type goes to the error path with the
    * refresh-capacity message.
    */
   public static final long getLongOrZero(String key, Map params) {
      Object value = params.get(key);
      if(value instanceof Integer || value instanceof Long) {
         value.getClass();
         return ((Number)value).longValue();
      }

      Checks.throwIllegalArgumentMessage("Refresh the current business capacity.");
      return 0L;
   }

   /**
    * Same walk as toLinkedMap, except that JSONObject.NULL values stay as JSONObject.NULL rather
    * than becoming null.
    */
   public static final LinkedHashMap jsonToMap(JSONObject object) {
      Iterator<String> keyIterator = object.keys();
      keyIterator.getClass();
      LazyIterable keys = IteratorUtils.asSequence(keyIterator);
      LinkedHashMap map = new LinkedHashMap();
      for(Iterator iterator = keys.iterator(); iterator.hasNext();) {
         String key = (String)iterator.next();
         map.put(key, object.opt(key));
      }

      return map;
   }

   /**
    * Resolves a namespace directory under the memory root. The argument must be exactly 64
    * lowercase hex characters, which rules out separators and dots, and the canonical result must
    * sit directly under the canonical root. prepareMemoryDocuments passes scope.cacheKey() here,
    * so a cache key of any other shape stops preparation before anything is written.
    */
   public static File memoryFileFor(Context context, String documentPath) throws IOException {
      Pattern namespacePattern = Pattern.compile("[a-f0-9]{64}");
      namespacePattern.getClass();
      if(namespacePattern.matcher(documentPath).matches()) {
         File canonicalFile = new File(memoryRoot(context), documentPath).getCanonicalFile();
         if(!Equality.areEqual(canonicalFile.getParentFile(), memoryRoot(context))) {
            Checks.throwIllegalArgumentMessage("Failed requirement.");
            return null;
         }
         return canonicalFile;
      }

      Checks.throwIllegalArgumentMessage("Failed requirement.");
      return null;
   }

   /**
    * Derives the storage key of one memory document as sha256Hex of "<type>|<id>". type must be
    * client or company, the id must be non-empty and at most 300 characters, and a company id
    * other than "business" must be company_ followed by 24 lowercase hex digits. Example:
    * ("company", "business") hashes "company|business", and ("company", "Company_1") is refused.
    * The same key names both the document's file and its index entry, so prepareMemoryDocuments
    * and readMemoryDocument must derive it the same way.
    */
   public static String memoryDocumentKey(String type, String deviceId) throws IOException, NoSuchAlgorithmException {
      if(!SetUtils.setOf(new String[]{"client", "company"}).contains(type) || KotlinTextUtils.isNullOrEmpty(deviceId) || deviceId.length() > 300) {
         Checks.throwIllegalArgumentMessage("Invalid memory document.");
         return null;
      }

      if(type.equals("company") && !deviceId.equals("business")) {
         // Reject non-canonical company IDs before they can key a memory document.
         Pattern companyPattern = Pattern.compile("company_[a-f0-9]{24}");
         companyPattern.getClass();
         if(!companyPattern.matcher(deviceId).matches()) {
            Checks.throwIllegalArgumentMessage("Invalid company memory document.");
            return null;
         }
      }

      return sha256Hex(type + "|" + deviceId);
   }

   /**
    * Lists the signed-in account's local businesses as maps. ensureLocalBusinessForAccount runs
    * first so the account's default business exists; for "device", loadLocalBusinesses adds
    * "personal" instead. Entries are kept when their ownerId, defaulting to "device", equals the
    * current user. Each kept record becomes an insertion-ordered map of its top-level keys, with
    * JSONObject.NULL left as it is.
    */
   public synchronized ArrayList loadOwnedBusinesses(Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
      context.getClass();
      String currentOwner = CloudAccountManager.getCloudUserId(context);
      ensureLocalBusinessForAccount(context, currentOwner);
      ArrayList businesses = loadLocalBusinesses(context);
      ArrayList ownedBusinesses = new ArrayList();
      for(Object element: businesses) {
         if(Equality.areEqual(((JSONObject)element).optString("ownerId", "device"), currentOwner)) {
            ownedBusinesses.add(element);
         }

      }

      ArrayList result = new ArrayList(CollectionUtils.sizeOf(ownedBusinesses));
      for(Object element: ownedBusinesses) {
         JSONObject record = (JSONObject)element;
         Iterator<String> iterator = record.keys();
         iterator.getClass();
         LazyIterable keys = IteratorUtils.asSequence(iterator);
         LinkedHashMap entry = new LinkedHashMap();
         for(Iterator keyIterator = keys.iterator(); keyIterator.hasNext();) {
            String key = (String)keyIterator.next();
            entry.put(key, record.opt(key));
         }
         result.add(entry);
      }

      return result;
   }

   /**
    * Reads the array stored under key and returns its elements as JSONObjects; a missing file
    * gives an empty list, and a non-object element throws JSONException. Being synchronized, it
    * takes the monitor of the instance it is called on, which pruneCallerDrafts and
    * saveCallerDraft already hold as KIND_4.
    */
   public synchronized ArrayList readJsonArray(Context context, String key) throws JSONException {
      context.getClass();
      String stored = LocalDataStore.instance.readEncrypted(context, key);
      JSONArray array = new JSONArray(stored != null ? stored : "[]");
      Iterable<Integer> indices = RangeUtils.range(0, array.length());
      ArrayList<JSONObject> objects = new ArrayList<>(CollectionUtils.sizeOf(indices));
      Iterator<Integer> iterator = indices.iterator();
      while(iterator.hasNext()) {
         objects.add(array.getJSONObject(((IntRangeIterator)iterator).nextInt()));
      }

      return objects;
   }

   /**
    * Finds the owner of a local business. "personal" maps to "device" without reading storage;
    * otherwise the first stored entry with that id supplies its ownerId, defaulting to "device"
    * when absent. An id that is not stored throws IllegalStateException, which ensureActiveAccount
    * lets propagate.
    */
   public synchronized String ownerIdOf(Context context, String businessId) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
      context.getClass();
      businessId.getClass();
      if(businessId.equals("personal")) {
         return "device";
      }

      ArrayList businesses = loadLocalBusinesses(context);
      JSONObject businessData = null;
      Iterator iterator = businesses.iterator();
      while(true) {
         if(!iterator.hasNext()) {
            break;
         }

         Object element = iterator.next();
         if(!Equality.areEqual(((JSONObject)element).optString("id"), businessId)) {
            continue;
         }

         businessData = (JSONObject)element;
         break;
      }

      if(businessData != null) {
         String ownerId = businessData.optString("ownerId", "device");
         if(ownerId != null) {
            return ownerId;
         }

      }

      throw new IllegalStateException("This local business is not registered on this device.");
   }

   /**
    * Returns one memory document's JSON text, or null when nothing current can be read. The
    * request must pass loadMemorySource's scope check, and kind and id must form a valid
    * memoryDocumentKey. Under the LocalDataStore monitor, which prepareMemoryDocuments holds while
    * it verifies and writes the index, the source is verified again and the index is read. A
    * missing index, an index whose sourceHash differs from the hash of the current crm.bin text,
    * or an index without this document key gives null; an index for another workspace or identity
    * throws.
    */
   public synchronized String readMemoryDocument(Context context, Map params) throws IOException, NoSuchAlgorithmException, JSONException {
      context.getClass();
      ScopeRecord scope = loadMemorySource(context, params);
      Object kindValue = params.get("kind");
      String kind = kindValue instanceof String ? (String)kindValue : null;
      if(kind == null) {
         kind = "";
      }

      Object idValue = params.get("id");
      String id = idValue instanceof String ? (String)idValue : null;
      String documentKey = memoryDocumentKey(kind, id == null ? "" : id);
      LocalDataStore store = LocalDataStore.instance;
      synchronized(store) {
         // Check the live encrypted workspace before trusting the index.
         verifyMemorySource(context, scope);
         String indexJson = store.readEncrypted(context, documentPath(scope, "index.bin"));
         if(indexJson == null) {
            return null;
         }
         JSONObject index = new JSONObject(indexJson);
         // A sourceHash mismatch means the index was built from different crm.bin text, so the
         // method falls through to null rather than failing.
         if(Equality.areEqual(index.optString("sourceHash"), sha256Hex(scope.source))) {
            if(!Equality.areEqual(index.optString("workspaceId"), scope.workspace) || !Equality.areEqual(index.optString("identity"), scope.identity)) {
               throw new IllegalArgumentException("Failed requirement.");
            }

            JSONObject documents = index.optJSONObject("documents");
            if(documents != null && documents.has(documentKey)) {
               String generation = index.optString("generation");
               generation.getClass();
               // The generation is also a directory name, so it must be "gen-" plus 36 lowercase
               // hex-and-hyphen characters, the shape of the "gen-" + UUID names
               // prepareMemoryDocuments creates; anything else, such as a value containing "/",
               // throws before a path is built.
               Pattern generationPattern = Pattern.compile("gen-[a-f0-9-]{36}");
               generationPattern.getClass();
               if(!generationPattern.matcher(generation).matches()) {
                  throw new IllegalArgumentException("Failed requirement.");
               }

               return store.readEncrypted(context, documentPath(scope, generation + "/" + documentKey + ".bin"));
            }

            return null;
         }
      }
      return null;
   }

   /**
    * Handles one reminder alarm. The reminder is looked up by id in the stored list; getJSONObject
    * returns the object held by the array, so the edits below change reminders itself and
    * saveReminders persists them. An unknown id does nothing. snooze moves the reminder's time
    * forward, clears fired, reschedules it and removes its notification. Otherwise an already
    * fired reminder is ignored, one still more than 1,500 ms away is rescheduled, and a due one is
    * marked fired, saved and shown, followed by notifyDueReminders, which sets alarms for the rest
    * of the list.
    */
   public synchronized void handleReminderAlarm(Context context, String reminderId, boolean snooze) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
      JSONArray reminders = loadReminders(context);
      Iterable<Integer> indices = RangeUtils.range(0, reminders.length());
      ArrayList<JSONObject> items = new ArrayList<>(CollectionUtils.sizeOf(indices));
      Iterator<Integer> iterator = indices.iterator();
      while(iterator.hasNext()) {
         items.add(reminders.getJSONObject(((IntRangeIterator)iterator).nextInt()));
      }

      JSONObject reminder = null;
      for(JSONObject item : items) {
         if(Equality.areEqual(item.optString("id"), reminderId)) {
            reminder = item;
            break;
         }
      }

      if(reminder == null) {
         return;
      }

      if(snooze) {
         // Snooze for ten minutes.
         reminder.put("time", System.currentTimeMillis() + 600000L).put("fired", false);
         saveReminders(context, reminders);
         scheduleReminder(context, reminder);
         context.getSystemService(NotificationManager.class).cancel(notificationId(reminder));
      } else {
         if(reminder.optBoolean("fired")) {
            return;
         }

         // An alarm delivered more than 1.5 seconds early, or one whose reminder time was moved
         // later after the alarm was set, is put back on the schedule instead of firing. Example:
         // a time of now + 5,000 ms is rescheduled, while now + 1,000 ms fires.
         if(reminder.getLong("time") > System.currentTimeMillis() + 1500L) {
            scheduleReminder(context, reminder);
            return;
         }

         // fired is set and saved before the notification is shown, so a second delivery for the
         // same id stops at the fired check above.
         reminder.put("fired", true);
         saveReminders(context, reminders);
         showReminderNotification(context, reminder, false, false);
         notifyDueReminders(context, reminders);
      }
   }

   /**
    * Drops every stored business whose ownerId (default "device") equals ownerId and saves the
    * rest. With "device" this removes "personal" too, and loadLocalBusinesses adds a fresh
    * "personal" the next time it runs.
    */
   public synchronized void removeBusinessesOwnedBy(Context context, String ownerId) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
      ArrayList businesses = loadLocalBusinesses(context);
      ArrayList remaining = new ArrayList();
      for(Object element : businesses) {
         if(!Equality.areEqual(((JSONObject)element).optString("ownerId", "device"), ownerId)) {
            remaining.add(element);
         }
      }

      saveLocalBusinesses(context, remaining);
   }

   /**
    * Returns a new array holding length bytes of source starting at offset; a negative length
    * throws NegativeArraySizeException, and a range outside source makes System.arraycopy throw
    * IndexOutOfBoundsException.
    */
   @Override
   public byte[] copyOfRange(byte[] source, int offset, int length) {
      byte[] copy = new byte[length];
      System.arraycopy(source, offset, copy, 0, length);
      return copy;
   }

   /**
    * Removes what is stored for one workspace. On draftStore (kind 4) it rewrites
    * caller-drafts.bin without the drafts of that workspace, treating drafts with no workspaceId
    * as "personal". On any other kind it clears reminders: each reminder of the workspace loses
    * its alarm and notification, and the others are saved. Then any still-visible notification
    * whose crmWorkspaceId extra names the workspace is cancelled by tag and id, which also catches
    * notifications whose reminder is no longer stored. It synchronizes on this, sharing the
    * monitor of whichever store it is called on.
    */
   public void clearWorkspaceData(Context context, String workspaceId) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
      int currentKind = this.kind;
      synchronized(this) {
         switch(currentKind) {
            case 4: {
               workspaceId.getClass();
               LocalDataStore store = LocalDataStore.instance;
               ArrayList drafts = readJsonArray(context, "caller-drafts.bin");
               ArrayList remainingDrafts = new ArrayList();
               for(Object element : drafts) {
                  if(!Equality.areEqual(((JSONObject)element).optString("workspaceId", "personal"), workspaceId)) {
                     remainingDrafts.add(element);
                  }
               }

               String payload = new JSONArray(remainingDrafts).toString();
               payload.getClass();
               store.writeEncrypted(context, payload, "caller-drafts.bin");
               return;
            }
            default: {
               context.getClass();
               workspaceId.getClass();
               JSONArray reminders = loadReminders(context);
               JSONArray remainingReminders = new JSONArray();
               AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
               NotificationManager manager = context.getSystemService(NotificationManager.class);
               int length = reminders.length();
               for(int i = 0; i < length; i++) {
                  JSONObject reminder = reminders.getJSONObject(i);
                  if(Equality.areEqual(reminder.optString("workspaceId", "personal"), workspaceId)) {
                     String reminderId = reminder.getString("id");
                     reminderId.getClass();
                     // Cancelling needs a PendingIntent equal to the one the alarm was set with,
                     // and buildReminderAlarmIntent rebuilds it from the reminder id alone.
                     alarmManager.cancel(buildReminderAlarmIntent(this, context, reminderId));
                     manager.cancel(notificationId(reminder));
                  } else {
                     remainingReminders.put(reminder);
                  }
               }

               saveReminders(context, remainingReminders);
               // getActiveNotifications lists this app's notifications that are still showing.
               StatusBarNotification[] activeNotifications = manager.getActiveNotifications();
               activeNotifications.getClass();
               ArrayList<StatusBarNotification> workspaceNotifications = new ArrayList<>();
               for(StatusBarNotification statusBarNotification : activeNotifications) {
                  if(Equality.areEqual(statusBarNotification.getNotification().extras.getString("crmWorkspaceId"), workspaceId)) {
                     workspaceNotifications.add(statusBarNotification);
                  }
               }

               for(StatusBarNotification statusBarNotification : workspaceNotifications) {
                  manager.cancel(statusBarNotification.getTag(), statusBarNotification.getId());
               }
               break;
            }
         }
      }
   }

   @Override
   public ByteBuffer encodeSuccessEnvelope(Object result) {
      // Builds a one-element JSONArray around the converted result, the shape unwrapEnvelope reads
      // back as a success; a string value is quoted before UTF-8 encoding.
      JSONArray array = new JSONArray().put(FileCleaner.toJsonValue(result));
      if (array == null) return null;
      Object wrapped = FileCleaner.toJsonValue(array);
      if (wrapped instanceof String) {
         return Utf8StringCodec.encode(JSONObject.quote((String) wrapped));
      }
      return Utf8StringCodec.encode(wrapped.toString());
   }

   /** scheduleReminders: the same as saveCalendarReminders. */
   public Map scheduleReminders(Context context, JSONArray reminders) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
      return saveCalendarReminders(context, reminders);
   }

   /** The same as truncateUtf8. */
   public static String truncateText(int maxBytes, int maxChars, String text) {
      return truncateUtf8(maxBytes, maxChars, text);
   }

   /**
    * CrmCallerCardActivity's check before it shows a card: the same as ensureActiveAccount (a
    * local business must belong to the signed-in account).
    */
   public void deleteObject(Context context, String businessId) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
      ensureActiveAccount(context, businessId);
   }

   /** writeMemoryDocuments: the same as prepareMemoryDocuments. */
   public Map prepareMemory(Context context, Map snapshot, boolean fromApp) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
      return prepareMemoryDocuments(context, snapshot, fromApp);
   }

   /**
    * Replaces the stored reminder schedule for the active business and brings alarms and
    * notifications in line with it. It rejects more than 20,000 reminders, then reads crm.bin and
    * collects the ids of Pending follow-ups and Pending personal reminders. It cancels visible
    * notifications that are stale, cancels the alarm of every previously stored reminder and the
    * notification of the inactive ones, and validates and saves the new list. Finally it rebuilds
    * notifications whose lock-screen setting changed and sets alarms through notifyDueReminders.
    * It returns exact, whether exact alarms are available, and count, the number of reminders
    * handed to scheduleReminder.
    */
   public synchronized Map saveCalendarReminders(Context context, JSONArray reminders) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
      context.getClass();
      if(reminders.length() > 20000) {
         throw new IllegalArgumentException("Please reduce the number of pending reminders.");
      }

      JSONArray storedReminders = loadReminders(context);
      LinkedHashMap previousById = new LinkedHashMap();
      AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
      String stored = LocalDataStore.instance.readEncrypted(context, "crm.bin");
      JSONObject crm = new JSONObject(stored != null ? stored : "{}");
      // The active business from crm.bin decides which stored reminders and notifications still
      // belong, and every incoming reminder is stamped with it below, whatever workspaceId it
      // carried.
      String workspaceId = CloudAccountManager.getActiveBusinessId(crm);
      JSONArray followUpsJson = crm.optJSONArray("followUps");
      if(followUpsJson == null) {
         followUpsJson = new JSONArray();
      }

      Iterable<Integer> followUpIndices = RangeUtils.range(0, followUpsJson.length());
      ArrayList<JSONObject> followUps = new ArrayList<>(CollectionUtils.sizeOf(followUpIndices));
      Iterator<Integer> followUpIterator = followUpIndices.iterator();
      while(followUpIterator.hasNext()) {
         followUps.add(followUpsJson.getJSONObject(((IntRangeIterator)followUpIterator).nextInt()));
      }

      ArrayList<JSONObject> pendingFollowUps = new ArrayList<>();
      for(JSONObject value : followUps) {
         if(Equality.areEqual(value.optString("status"), "Pending")) {
            pendingFollowUps.add(value);
         }
      }

      ArrayList<String> pendingIds = new ArrayList<>(CollectionUtils.sizeOf(pendingFollowUps));
      for(JSONObject element : pendingFollowUps) {
         pendingIds.add(element.optString("id"));
      }

      // Only follow-ups and personal reminders whose status is exactly "Pending" keep their
      // reminders active; these two id sets drive the cancellations that follow.
      Set<String> pendingFollowUpIds = ListUtils.toSet(pendingIds);
      JSONObject settings = crm.optJSONObject("settings");
      JSONArray personalJson = settings != null ? settings.optJSONArray("personalReminders") : null;
      if(personalJson == null) {
         personalJson = new JSONArray();
      }

      Iterable<Integer> personalIndices = RangeUtils.range(0, personalJson.length());
      ArrayList<JSONObject> personalReminders = new ArrayList<>(CollectionUtils.sizeOf(personalIndices));
      Iterator<Integer> personalIterator = personalIndices.iterator();
      while(personalIterator.hasNext()) {
         personalReminders.add(personalJson.getJSONObject(((IntRangeIterator)personalIterator).nextInt()));
      }

      ArrayList<JSONObject> pendingReminders = new ArrayList<>();
      for(JSONObject reminder : personalReminders) {
         if(Equality.areEqual(reminder.optString("status"), "Pending")) {
            pendingReminders.add(reminder);
         }
      }

      ArrayList<String> pendingPersonalIds = new ArrayList<>(CollectionUtils.sizeOf(pendingReminders));
      for(JSONObject element : pendingReminders) {
         pendingPersonalIds.add(element.optString("id"));
      }

      Set<String> pendingPersonalReminderIds = ListUtils.toSet(pendingPersonalIds);
      NotificationManager manager = context.getSystemService(NotificationManager.class);
      StatusBarNotification[] activeNotifications = manager.getActiveNotifications();
      activeNotifications.getClass();
      for(StatusBarNotification statusBarNotification : activeNotifications) {
         String reminderId = statusBarNotification.getNotification().extras.getString("belnoliaFollowUpId");
         String personalReminderId = statusBarNotification.getNotification().extras.getString("personalReminderId");
         String notificationWorkspaceId = statusBarNotification.getNotification().extras.getString("crmWorkspaceId", "personal");
         boolean hasReminderId = personalReminderId != null || reminderId != null;
         boolean stalePersonalReminder = personalReminderId != null && !KotlinTextUtils.isNullOrEmpty(personalReminderId)
                && !pendingPersonalReminderIds.contains(personalReminderId);
         boolean staleFollowUp = reminderId != null && !KotlinTextUtils.isNullOrEmpty(reminderId)
                && !pendingFollowUpIds.contains(reminderId);
         boolean sameWorkspace = Equality.areEqual(notificationWorkspaceId, workspaceId);

         // A notification is cancelled only when it carries a follow-up or personal reminder extra
         // and one of these holds: its personal reminder is no longer pending, its follow-up is no
         // longer pending, it belongs to another workspace (a missing workspace extra counts as
         // "personal"), or account removal is pending. Notifications with neither extra, such as
         // the test notification, are left alone. Example: a visible notification for follow-up F2
         // is cancelled once F2's status is no longer Pending.
         if(hasReminderId && (stalePersonalReminder || staleFollowUp || !sameWorkspace
                || CloudAccountManager.isAccountRemovalPending(CloudAccountManager.kind9, crm))) {
            manager.cancel(statusBarNotification.getTag(), statusBarNotification.getId());
         }
      }

      // Every previously stored reminder has its alarm cancelled, active or not; alarms for the
      // new list are set again at the end through notifyDueReminders. previousById keeps the old
      // entries for the fired-flag carry-over and the notification matching below.
      for(int i = 0; i < storedReminders.length(); ++i) {
         JSONObject oldReminder = storedReminders.getJSONObject(i);
         previousById.put(oldReminder.getString("id"), oldReminder);
         String reminderId = oldReminder.getString("id");
         reminderId.getClass();
         alarmManager.cancel(buildReminderAlarmIntent(this, context, reminderId));
         String personalReminderId = oldReminder.optString("personalReminderId");
         personalReminderId.getClass();
         // Whether an old reminder is still active depends on its personal reminder id when it has
         // one, and otherwise on its followUpId. An inactive reminder, one from another workspace,
         // and any reminder while account removal is pending loses its notification.
         boolean activeReminder = KotlinTextUtils.isNullOrEmpty(personalReminderId)
                ? pendingFollowUpIds.contains(oldReminder.optString("followUpId"))
                : pendingPersonalReminderIds.contains(oldReminder.optString("personalReminderId"));
         boolean sameWorkspace = Equality.areEqual(oldReminder.optString("workspaceId", "personal"), workspaceId);
         if(!activeReminder || !sameWorkspace || CloudAccountManager.isAccountRemovalPending(CloudAccountManager.kind9, crm)) {
            manager.cancel(notificationId(oldReminder));
         }
      }

      JSONArray savedReminders = new JSONArray();
      Set seenIds = new LinkedHashSet();
      for(int i = 0; i < reminders.length(); ++i) {
         JSONObject reminder = reminders.getJSONObject(i);
         reminder.put("workspaceId", workspaceId);

         String string = reminder.getString("id");
         string.getClass();
         // Ids must be non-empty and unique within the new list; seenIds.add returns false for a
         // repeat, and either case throws before anything is saved.
         if(KotlinTextUtils.isNullOrEmpty(string) || !seenIds.add(string)) {
            throw new IllegalArgumentException("Invalid or duplicate reminder ID.");
         }

         String personalReminderId = reminder.optString("personalReminderId");
         personalReminderId.getClass();
         if(!KotlinTextUtils.isNullOrEmpty(personalReminderId)) {
            // A personal reminder entry must point at a pending personal reminder, carry no
            // followUpId or clientId, and have an id starting with personal:<personalReminderId>:.
            // Example: personalReminderId p1 accepts the id personal:p1:1 but refuses p1-1, or any
            // entry with a followUpId. Without a personal id, the reminder must name a followUpId.
            boolean activePersonalLink = pendingPersonalReminderIds.contains(personalReminderId)
                   && KotlinTextUtils.isNullOrEmpty(reminder.optString("followUpId"))
                   && KotlinTextUtils.isNullOrEmpty(reminder.optString("clientId"))
                   && string.startsWith("personal:" + personalReminderId + ":");
            if(!activePersonalLink) {
               throw new IllegalArgumentException("Choose a current pending personal reminder.");
            }
         } else if(KotlinTextUtils.isNullOrEmpty(reminder.optString("followUpId"))) {
            throw new IllegalArgumentException("A reminder must belong to a follow-up or personal reminder.");
         }

         // getLong is called only to validate: a missing or non-numeric time throws JSONException
         // here.
         reminder.getLong("time");
         JSONObject existing = (JSONObject)previousById.get(string);
         // When the same id was stored for the same workspace and time and had already fired, the
         // new entry stays fired, so resaving an unchanged schedule does not let
         // notifyDueReminders or showMissedReminders treat it as pending again. A changed time
         // does not carry fired over.
         if(existing != null
                && Equality.areEqual(existing.optString("workspaceId", "personal"), workspaceId)
                && existing.optLong("time") == reminder.getLong("time")
                && existing.optBoolean("fired")) {
            reminder.put("fired", true);
         }

         savedReminders.put(reminder);
      }

      saveReminders(context, savedReminders);
      JSONObject crmSettings = crm.optJSONObject("settings");
      // Compared with Boolean.TRUE, the same test showReminderNotification applies to this
      // setting.
      boolean notificationsShowDetailsWhenLocked =
             crmSettings != null && Equality.areEqual(crmSettings.opt("notificationDetailsWhenLocked"), Boolean.TRUE);
      StatusBarNotification[] activeNotifications2 = manager.getActiveNotifications();
      activeNotifications2.getClass();
      ArrayList<StatusBarNotification> activeCrmNotifications = new ArrayList<>();
      for(StatusBarNotification statusBarNotification : activeNotifications2) {
         boolean matchingWorkspace = Equality.areEqual(statusBarNotification.getNotification().extras.getString("crmWorkspaceId"), workspaceId);
         boolean hasReminderId = statusBarNotification.getNotification().extras.containsKey("belnoliaFollowUpId")
                || statusBarNotification.getNotification().extras.containsKey("personalReminderId");
         // Selects visible notifications of this workspace that carry a reminder extra and were
         // built under the other lock-screen setting, read from their
         // crmNotificationDetailsWhenLocked extra (false when absent).
         boolean isCrmNotification = matchingWorkspace && hasReminderId
                && statusBarNotification.getNotification().extras.getBoolean("crmNotificationDetailsWhenLocked", false) != notificationsShowDetailsWhenLocked;
         if(isCrmNotification) {
            activeCrmNotifications.add(statusBarNotification);
         }
      }

      // Rebuild notifications whose lock-screen privacy setting changed.
      for(StatusBarNotification statusBarNotification : activeCrmNotifications) {
         // The notification's ID is matched against notificationId of the newly saved reminders
         // first, then of previously stored reminders from this workspace. A match is reposted
         // through showReminderNotification with isUpdate true, so it does not alert again, and a
         // notification with no match is cancelled.
         JSONObject matchedReminder = null;
         Iterable<Integer> reminderIndices = RangeUtils.range(0, savedReminders.length());
         ArrayList<JSONObject> reminderItems = new ArrayList<>(CollectionUtils.sizeOf(reminderIndices));
         Iterator<Integer> reminderIterator = reminderIndices.iterator();
         while(reminderIterator.hasNext()) {
            reminderItems.add(savedReminders.getJSONObject(((IntRangeIterator)reminderIterator).nextInt()));
         }

         for(JSONObject reminderItem : reminderItems) {
            reminderItem.getClass();
            if(notificationId(reminderItem) == statusBarNotification.getId()) {
               matchedReminder = reminderItem;
               break;
            }
         }

         if(matchedReminder == null) {
            for(Object current : previousById.values()) {
               JSONObject reminderItem = (JSONObject)current;
               if(notificationId(reminderItem) == statusBarNotification.getId()
                      && Equality.areEqual(reminderItem.optString("workspaceId", "personal"), workspaceId)) {
                  matchedReminder = reminderItem;
                  break;
               }
            }
         }

         if(matchedReminder != null) {
            showReminderNotification(context, matchedReminder, false, true);
         } else {
            manager.cancel(statusBarNotification.getTag(), statusBarNotification.getId());
         }
      }

      // notifyDueReminders sets alarms only for future unfired reminders, at most 400, and its
      // count becomes the count entry of the result.
      int dueCopy = notifyDueReminders(context, savedReminders);
      // On API levels below 31 exact alarms are treated as available, so exact is true there;
      // otherwise it is canScheduleExactAlarms, the same test scheduleReminder makes.
      boolean exactAlarmAllowed = Build.VERSION.SDK_INT < 31 || context.getSystemService(AlarmManager.class).canScheduleExactAlarms();
      Pair[] result = new Pair[] {
          new Pair("exact", exactAlarmAllowed),
          new Pair("count", dueCopy)
      };
      return MapUtils.mapOf(result);
   }

   @Override
   public ByteBuffer encodeMethodCall(ArgumentMap methodCall) {
      try {
         // Encodes a method call as a JSON object with method and args, the shape decodeMethodCall
         // reads back; a JSONException while building it becomes IllegalArgumentException("Invalid
         // JSON").
         JSONObject json = new JSONObject();
         json.put("method", (String) methodCall.key);
         json.put("args", FileCleaner.toJsonValue(methodCall.second));
         Object wrapped = FileCleaner.toJsonValue(json);
         if (wrapped instanceof String) {
            return Utf8StringCodec.encode(JSONObject.quote((String) wrapped));
         }
         return Utf8StringCodec.encode(wrapped.toString());
      } catch (JSONException exception) {
         throw new IllegalArgumentException("Invalid JSON", exception);
      }
   }

   @Override
   public void onMethodCall(ArgumentMap call, ChannelReplyResult result) {
      // Kind 24 returns without calling result at all; every other kind answers success with null.
      switch(kind) {
         case 24:
            break;
         default:
            result.success(null);
            break;
      }
   }

   /**
    * Only business ids that start with local_ or equal personal are checked; any other id returns
    * at once. For the checked ones, the stored owner must equal the current cloud user id.
    * Example: "personal" belongs to "device", so it passes only when getCloudUserId returns
    * "device". An unknown local_ id throws from ownerIdOf before the comparison is reached.
    */
   public void ensureActiveAccount(Context context, String businessId) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
      context.getClass();
      businessId.getClass();
      if(!(businessId.startsWith("local_") || businessId.equals("personal"))) {
         return;
      }

      if(!ownerIdOf(context, businessId).equals(CloudAccountManager.getCloudUserId(context))) {
         Checks.throwIllegalArgumentMessage("Switch to the account that owns this local business.");
      }
   }

   @Override
   public Object resolve(DependencyResolver module) {
      // Kind 11 wraps the Executor registered for AppScope, and every other kind wraps the
      // WorkerScope one; a missing executor makes getClass throw NullPointerException.
      switch(kind) {
         case 11: {
            Object executor = module.get(new ScopeKey(AppScope.class, Executor.class));
            executor.getClass();
            return new ExecutorWrapper((Executor)executor);
         }
         default: {
            Object executor = module.get(new ScopeKey(WorkerScope.class, Executor.class));
            executor.getClass();
            return new ExecutorWrapper((Executor)executor);
         }
      }
   }

   public synchronized void showMissedReminders(Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
      // Only reminders missed within the last seven days are shown, at most twenty.
      createNotificationChannels(context);
      JSONArray reminderArray = loadReminders(context);
      long now = System.currentTimeMillis();
      LinkedHashMap latestByReminder = new LinkedHashMap();
      for(int i = 0; i < reminderArray.length(); ++i) {
         JSONObject reminder = reminderArray.getJSONObject(i);
         // The age test is strict, so a reminder exactly 604,800,000 ms old is already skipped;
         // skipped stale reminders are not marked fired.
         if(reminder.optBoolean("fired") || reminder.getLong("time") > now || now - reminder.getLong("time") >= 604800000L) {
            continue;
         }

         String personalReminderId = reminder.optString("personalReminderId");
         personalReminderId.getClass();
         // Reminders are grouped by follow-up id, or by personal:<id> for personal reminders, and
         // each group keeps only its latest missed reminder, so one notification stands for
         // everything the group missed. Example: two unfired reminders of follow-up F, due two
         // hours and one hour ago, leave only the one-hour-old entry for display.
         String reminderKey = KotlinTextUtils.isNullOrEmpty(personalReminderId)
                ? reminder.optString("followUpId", reminder.getString("id"))
                : ("personal:" + reminder.optString("personalReminderId"));
         JSONObject existingReminder = (JSONObject)latestByReminder.get(reminderKey);
         long existingTime = existingReminder != null ? existingReminder.optLong("time") : 0L;
         if(existingTime < reminder.getLong("time")) {
            latestByReminder.put(reminderKey, reminder);
         }

         // Every missed reminder in the window is marked fired, including the earlier ones of a
         // group and any that fall past the first twenty shown, so the next call does not show
         // them again.
         reminder.put("fired", true);
      }

      // The fired flags are saved before alarms are set and notifications are posted, and
      // notifyDueReminders skips fired entries.
      saveReminders(context, reminderArray);
      notifyDueReminders(context, reminderArray);
      Collection missedReminders = latestByReminder.values();
      // The missed set is ordered by DispatchComparator(15), and only the first twenty are passed
      // to showReminderNotification with isMissed true, which can still cancel instead of posting
      // when a reminder no longer belongs to the active scope.
      List sorted = ListUtils.sortedWith(missedReminders, new DispatchComparator(15));
      List missedArray = ListUtils.take(20, sorted);
      Iterator iterator = missedArray.iterator();
      while(iterator.hasNext()) {
         Object missedObj = iterator.next();
         JSONObject reminder = (JSONObject)missedObj;
         showReminderNotification(context, reminder, true, false);
      }
   }

   @Override
   public ByteBuffer encodeErrorEnvelope(String code, String message) {
      // Encodes a failure as a three-element array of code, message and JSON null, the shape
      // unwrapEnvelope turns into an EnvelopeException.
      JSONArray array = new JSONArray().put(FileCleaner.toJsonValue(code)).put(FileCleaner.toJsonValue(message)).put(JSONObject.NULL);
      if (array == null) return null;
      Object wrapped = FileCleaner.toJsonValue(array);
      if (wrapped instanceof String) {
         return Utf8StringCodec.encode(JSONObject.quote((String) wrapped));
      }
      return Utf8StringCodec.encode(wrapped.toString());
   }

   @Override
   public ByteBuffer encodeErrorDetails(String code, String message, Object details) {
      // Same three-element shape as encodeErrorEnvelope, with details in the third slot instead of
      // null; the code string is put in directly.
      JSONArray array = new JSONArray().put(code)
            .put(FileCleaner.toJsonValue(message))
            .put(FileCleaner.toJsonValue(details));
      if (array == null) return null;
      Object wrapped = FileCleaner.toJsonValue(array);
      if (wrapped instanceof String) {
         return Utf8StringCodec.encode(JSONObject.quote((String) wrapped));
      }
      return Utf8StringCodec.encode(wrapped.toString());
   }

   @Override
   public ArgumentMap decodeMethodCall(ByteBuffer buffer) {
      try {
         Object json;
         if (buffer == null) {
            json = null;
         } else {
            String stringJson = Utf8StringCodec.decode(buffer);
            JSONTokener tokener = new JSONTokener(stringJson);
            json = tokener.nextValue();
            if (tokener.more()) throw new IllegalArgumentException("Invalid JSON");
         }
         if (json instanceof JSONObject) {
            Object method = ((JSONObject) json).get("method");
            Object arguments = ((JSONObject) json).opt("args");
            if (arguments == JSONObject.NULL) arguments = null;
            if (method instanceof String) return new ArgumentMap((String) method, 22, arguments);
         }
         throw new IllegalArgumentException("Invalid method call: " + json);
      } catch (JSONException exception) {
         throw new IllegalArgumentException("Invalid JSON", exception);
      }
   }

   @Override
   public Object decodeEnvelope(ByteBuffer buffer) {
      try {
         Object json;
         String stringJson = Utf8StringCodec.decode(buffer);
         JSONTokener tokener = new JSONTokener(stringJson);
         json = tokener.nextValue();
         if (tokener.more()) throw new IllegalArgumentException("Invalid JSON");
         return unwrapEnvelope(json);
      } catch (JSONException exception) {
         throw new IllegalArgumentException("Invalid JSON", exception);
      }
   }

   /**
    * Decodes the envelope shapes the encoders write. A one-element array is a success and yields
    * its value, with JSON null turned into null. A three-element array whose first item is a
    * string and whose second is a string or null is an error and is thrown as EnvelopeException.
    * Example: ["E1","Not found",null] throws with code E1 and message "Not found". Any other
    * value, including a two-element array, throws IllegalArgumentException.
    */
   private Object unwrapEnvelope(Object json) throws JSONException {
      if (json instanceof JSONArray) {
         JSONArray array = (JSONArray) json;
         if (array.length() == 1) {
            Object value = array.opt(0);
            return value == JSONObject.NULL ? null : value;
         }
         if (array.length() == 3) {
            Object code = array.get(0);
            Object message = array.opt(1);
            if (message == JSONObject.NULL) message = null;
            Object details = array.opt(2);
            if (details == JSONObject.NULL) details = null;
            if (code instanceof String && (message == null || message instanceof String)) {
               throw new EnvelopeException((String) code, (String) message, details);
            }
         }
      }
      throw new IllegalArgumentException("Invalid envelope: " + json);
   }

   /**
    * Loads the stored local businesses and makes sure one with id "personal" exists. When it is
    * absent, a "Default business" owned by "device" is inserted at the front of the list and the
    * list is saved at once, so the first call on a new install writes local-businesses.bin. The
    * returned list holds the JSONObjects parsed from storage.
    */
   public synchronized ArrayList loadLocalBusinesses(Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
      context.getClass();
      String stored = LocalDataStore.instance.readEncrypted(context, "local-businesses.bin");
      JSONArray arr = new JSONArray(stored != null ? stored : "[]");
      Iterable<Integer> indices = RangeUtils.range(0, arr.length());
      ArrayList<JSONObject> businesses = new ArrayList<>(CollectionUtils.sizeOf(indices));
      Iterator<Integer> iterator = indices.iterator();
      while(iterator.hasNext()) {
         businesses.add(arr.getJSONObject(((IntRangeIterator)iterator).nextInt()));
      }

      ArrayList<JSONObject> result = new ArrayList<>(businesses);
      boolean defaultMissing = true;
      if(!result.isEmpty()) {
         Iterator defaultIterator = result.iterator();
         while(defaultIterator.hasNext()) {
            Object element = defaultIterator.next();
            if(Equality.areEqual(((JSONObject)element).optString("id"), "personal")) {
               defaultMissing = false;
               break;
            }
         }
      }
      if(defaultMissing) {
         JSONObject defaultAcc = new JSONObject()
            .put("id", "personal")
            .put("name", "Default business")
            .put("ownerId", "device")
            .put("createdAt", Instant.now().toString());
         result.add(0, defaultAcc);
         saveLocalBusinesses(context, result);
      }
      return result;
   }

   /**
    * Sets the wake-up alarm for one reminder at its wall-clock time; a time already past, or a
    * fired reminder, is skipped. Exact delivery is used below API 31 or when
    * canScheduleExactAlarms allows it; when that is not allowed, or the exact call throws
    * SecurityException, setAndAllowWhileIdle is used instead. Because the PendingIntent is rebuilt
    * from the id alone, setting an alarm again for the same id replaces the earlier one.
    */
   public void scheduleReminder(Context context, JSONObject reminder) throws JSONException {
      long due = reminder.getLong("time");
      if(due <= System.currentTimeMillis() || reminder.optBoolean("fired")) return;

      AlarmManager manager = context.getSystemService(AlarmManager.class);
      // Exact alarms can be refused; fall back to an inexact alarm.
      if(Build.VERSION.SDK_INT < 31 || context.getSystemService(AlarmManager.class).canScheduleExactAlarms()) {
         try {
            String reminderId = reminder.getString("id");
            reminderId.getClass();
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, due, buildReminderAlarmIntent(this, context, reminderId));
            return;
         }
         catch (SecurityException ignored) {}
      }

      String reminderId = reminder.getString("id");
      reminderId.getClass();
      manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, due, buildReminderAlarmIntent(this, context, reminderId));
   }

   /**
    * Writes a full set of memory documents for the current scope, with every check done before
    * anything touches disk. It needs the scope from loadMemorySource, and a runnable assistant job
    * when fromApp is false. sourceHash must be 64 lowercase hex characters and equal the hash of
    * the current crm.bin text. There may be at most 5,000 documents, each with a valid key, a
    * client still in the state for client documents, JSON of at most 65,536 bytes that parses as
    * an object, and no duplicate key, with 16,777,216 bytes in total. The documents then go into a
    * new generation directory, and the index that switches to it is written last.
    */
   public synchronized Map prepareMemoryDocuments(Context context, Map snapshotMap, boolean fromApp) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
      context.getClass();

      ScopeRecord scope = loadMemorySource(context, snapshotMap);

      if (!fromApp) {
         if (!AssistantJobs.instance.hasRunnableJob(context)) {
            throw new IllegalArgumentException("Open this business to prepare its memory.");
         }
      }

      Object requestedHash = snapshotMap.get("sourceHash");
      String requestedSource = requestedHash instanceof String ? (String) requestedHash : null;

      if (requestedSource == null) {
         throw new IllegalStateException("Missing memory source hash.");
      }

      Pattern hashPattern = Pattern.compile("[a-f0-9]{64}");
      hashPattern.getClass();
      if (!(hashPattern.matcher(requestedSource).matches() && requestedSource.equals(sha256Hex(scope.source)))) {
         throw new IllegalArgumentException("Memory source changed. Refresh it from the saved records.");
      }
      Object documentsValue = snapshotMap.get("documents");
      List documents = documentsValue instanceof List ? (List) documentsValue : null;
      if (documents == null) {
         throw new IllegalStateException("Missing memory documents.");
      }
      if (documents.size() > 5000) {
         throw new IllegalArgumentException("Too many memory documents.");
      }
      // Client document ids must appear among the id values of the clients array in the captured
      // state; array elements that are not objects are skipped.
      JSONArray companyArray = scope.state.optJSONArray("clients");
      if (companyArray == null) companyArray = new JSONArray();
      Iterable companies = RangeUtils.range(0, companyArray.length());
      ArrayList companyIds = new ArrayList();
      Iterator cIter = companies.iterator();
      while (cIter.hasNext()) {
         JSONObject company = companyArray.optJSONObject(((IntRangeIterator) cIter).nextInt());
         String id = company != null ? company.optString("id") : null;
         if (id != null) companyIds.add(id);
      }
      Set companySet = ListUtils.toSet(companyIds);
      LinkedHashMap prepared = new LinkedHashMap();
      long totalBytes = 0L;

      for (Object raw : documents) {
         Map doc = raw instanceof Map ? (Map) raw : null;
         if (doc == null) {
            throw new IllegalStateException("Invalid memory document.");
         }
         Object rkRaw = doc.get("kind");
         String kind = rkRaw instanceof String ? (String) rkRaw : null;
         if (kind == null) kind = "";
         Object ridRaw = doc.get("id");
         String rkId = ridRaw instanceof String ? (String) ridRaw : null;
         if (rkId == null) rkId = "";
         String docId = memoryDocumentKey(kind, rkId);
         if (kind.equals("client") && !companySet.contains(rkId)) {
            throw new IllegalArgumentException("This memory's client is no longer in the current business.");
         }
         Object rjRaw = doc.get("json");
         String json = rjRaw instanceof String ? (String) rjRaw : null;
         if (json == null) {
            throw new IllegalStateException("Memory must be a JSON object.");
         }
         byte[] raw2 = json.getBytes(Charsets.UTF_8);
         raw2.getClass();
         int jsonLen = raw2.length;
         if (jsonLen > 65536) {
            throw new IllegalArgumentException("The memory documents exceed the private cache limit.");
         }
         totalBytes += jsonLen;
         // The total counts UTF-8 bytes across all documents. Example: documents of 60,000 bytes
         // each reach 16,740,000 after the 279th and 16,800,000 at the 280th, which fails the
         // whole call before anything is written.
         if (totalBytes > 16777216L) {
            throw new IllegalArgumentException("The memory documents exceed the private cache limit.");
         }
         // Parsing here only checks that the text is a JSON object; the original text, not a
         // re-serialised copy, is what gets stored.
         new JSONObject(json);
         if (prepared.containsKey(docId)) {
            throw new IllegalArgumentException("Duplicate memory document.");
         }
         JSONObject header = new JSONObject().put("kind", kind).put("id", rkId);
         // Each prepared entry keeps a header with kind and id for the index and the raw JSON for
         // the document file; the LinkedHashMap keeps the documents in request order for writing.
         prepared.put(docId, new Pair(header, json));
      }

      File cacheDir = memoryFileFor(context, scope.cacheKey());
      if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
         throw new IllegalArgumentException("Failed requirement.");
      }
      // A random generation name gives a new directory on every call, and mkdir fails if the name
      // already exists, so these writes do not touch documents that the current index points at.
      String generation = "gen-" + UUID.randomUUID();
      File generationDir = new File(cacheDir, generation);
      if (!generationDir.mkdir()) {
         throw new IllegalArgumentException("Failed requirement.");
      }
      // indexed records whether the new index has been written; until then the finally block
      // deletes the new generation directory, so a failed call leaves the previous index and its
      // generation in place.
      boolean indexed = false;

      try {
         for (Object entry : prepared.entrySet()) {
            String docKey = (String) ((Map.Entry) entry).getKey();
            Pair docPair = (Pair) ((Map.Entry) entry).getValue();
            LocalDataStore.instance.writeEncrypted(context, (String) docPair.second, documentPath(scope, generation + "/" + docKey + ".bin"));
         }
         JSONObject documentsMap = new JSONObject();
         for (Object entry : prepared.entrySet()) {
            String dk = (String) ((Map.Entry) entry).getKey();
            Pair pr = (Pair) ((Map.Entry) entry).getValue();
            documentsMap.put(dk, pr.first);
         }
         JSONObject idx = new JSONObject()
            .put("schemaVersion", 1)
            .put("workspaceId", scope.workspace)
            .put("identity", scope.identity)
            .put("sourceHash", requestedSource)
            .put("generation", generation)
            .put("documents", documentsMap);
         LocalDataStore store = LocalDataStore.instance;
         // The source is verified again and the index is written while holding the LocalDataStore
         // monitor, the same one readMemoryDocument holds while it verifies and reads, so a reader
         // gets either the old index or the new one, each after both checks.
         synchronized (store) {
            verifyMemorySource(context, scope);
            String indexStr = idx.toString();
            indexStr.getClass();
            store.writeEncrypted(context, indexStr, documentPath(scope, "index.bin"));
            indexed = true;
         }
         // Older generations are no longer referenced by the index.
         File[] namespaces = cacheDir.listFiles();
         if (namespaces != null) {
            ArrayList<File> dirs = new ArrayList<>();
            for (File obj : namespaces) {
               // Every other subdirectory of the namespace is an older generation and is deleted;
               // files such as index.bin are not directories and stay.
               if (obj.isDirectory() && !Equality.areEqual(obj.getName(), generation)) {
                  dirs.add(obj);
               }
            }
            Iterator<File> rmIter = dirs.iterator();
            while (rmIter.hasNext()) {
               File stale = (File) rmIter.next();
               stale.getClass();
               clearPrivateCache(context, stale);
            }
         }
         // Returns written, the number of documents stored, and sourceHash, the hash the caller
         // sent, which matched the current source.
         Pair[] resultPairs = new Pair[2];
         Integer docCount = prepared.size();
         resultPairs[0] = new Pair("written", docCount);
         resultPairs[1] = new Pair("sourceHash", requestedSource);
         return MapUtils.mapOf(resultPairs);
      } finally {
         if (!indexed) {
            clearPrivateCache(context, generationDir);
         }
      }
   }

   public synchronized void pruneMemoryFor(Context context, String documentPath) throws IOException {
      documentPath.getClass();
      // ChangeAction(5, documentPath) is the predicate pruneMemoryNamespaces asks, for each
      // namespace with a readable index, whether to delete it.
      pruneMemoryNamespaces(context, new ChangeAction(5, documentPath));
   }

   public void handleAccessibilityNode(AccessibilityNodeInfo node, NodeCallback visitor) {
   }

   /**
    * Makes sure a signed-in account has its default business, local_account_<ownerId>. "device"
    * needs nothing here, because loadLocalBusinesses already supplies "personal". ownerId must
    * match [A-Za-z0-9_-]{1,100}. An existing default owned by a different account throws;
    * otherwise a new "Default business" is appended and saved, subject to the limits in
    * saveLocalBusinesses. Example: owner u1 gets local_account_u1.
    */
   public synchronized void ensureLocalBusinessForAccount(Context context, String ownerId) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
      context.getClass();
      if(ownerId.equals("device")) return;

      Pattern ownerIdPattern = Pattern.compile("[A-Za-z0-9_-]{1,100}");
      ownerIdPattern.getClass();
      if(!ownerIdPattern.matcher(ownerId).matches()) throw new IllegalArgumentException("Invalid account.");

      ArrayList ownerAccounts = loadLocalBusinesses(context);
      // Each account gets its own default business.
      String localBusinessId = ownerId.equals("device") ? "personal" : "local_account_".concat(ownerId);
      JSONObject localBusiness = null;
      Iterator iterator = ownerAccounts.iterator();
      while(true) {
         if(!iterator.hasNext()) {
            break;
         }

         Object element = iterator.next();
         if(!Equality.areEqual(((JSONObject)element).optString("id"), localBusinessId)) {
            continue;
         }

         localBusiness = (JSONObject)element;
         break;
      }

      if(localBusiness != null) {
         // getString throws JSONException when the found entry has no ownerId at all.
         if(!Equality.areEqual(localBusiness.getString("ownerId"), ownerId)) {
            throw new IllegalArgumentException("Invalid default business owner.");
         }

         return;
      }

      ArrayList accountList = (ArrayList) ListUtils.plus(ownerAccounts, new JSONObject().put("id", localBusinessId).put("name", "Default business").put("ownerId", ownerId).put("createdAt", Instant.now().toString()));
      saveLocalBusinesses(context, accountList);
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased at run time, so this throws the original Throwable
      // object without wrapping it.
      throw (T) thrown;
   }
}
