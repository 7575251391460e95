/*
 * Tracks the temporary files prepared for sharing or preview, each under a handle, together with
 * its purpose, expiry and the business requirement it was made under. openShare returns an entry
 * only when its purpose matches, it has not expired and the caller's session still gives the same
 * requirement. shareFile then sends it through a FileProvider chooser. scheduleRemoval and
 * removeShare revoke the grant and delete the file once it expires. readRequirement checks a
 * request's workspace and identity against the current session under CloudAccountManager.lock, and
 * the helpers clean MIME types and file names.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import androidx.core.content.FileProvider;

import com.belnolia.belnolia_crm.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class SharedFileManager {
   public static final SharedFileManager INSTANCE = new SharedFileManager();
   /**
    * Built on first use from CrmCallbackTask(7); scheduleRemoval posts its delayed jobs on the
    * Handler that a() returns.
    */
   public static final LazyHolder handlerProvider;
   /**
    * Handle-to-entry map. Each entry holds the file, its purpose such as share or preview, MIME
    * type, display name, an expiry on the elapsedRealtime clock and its requirement.
    */
   public static final LinkedHashMap<String, PreviewEntry> sharedFiles;
   public static final LinkedHashMap<String, Destination>  pendingShareKeys;

   static {
      CrmCallbackTask handlerFactory = new CrmCallbackTask(7);
      handlerProvider = new LazyHolder(handlerFactory);
      sharedFiles = new LinkedHashMap<>();
      pendingShareKeys = new LinkedHashMap<>();
   }

   /**
    * Rebuilds the requirement from its own workspace id and identity through readRequirement, so
    * the current session is read again, and fails when the result is not equal to the one given.
    */
   public static void requireIdentity(Context context, FenceScopeKey requirement) {
      ObjectPair[] pairs = new ObjectPair[2];
      pairs[0] = new ObjectPair("expectedWorkspaceId", requirement.workspaceId);
      pairs[1] = new ObjectPair("expectedIdentity", requirement.identity);
      FenceScopeKey current = readRequirement(context, MapHelpers.l(pairs));
      if (!current.equals(requirement)) {
         MethodCallHandler.throwIllegalArgumentMessage("Failed requirement.");
      }
   }

   /**
    * Accepts only type/subtype made of the listed characters, at most 90 before the slash and 100
    * after it; anything else gives application/octet-stream. Example: "text/plain" is kept, but
    * "text/plain; charset=utf-8" falls back because of the space and semicolon.
    */
   public static String safeMimeType(String mimeType) {
      mimeType.getClass();
      Pattern pattern = Pattern.compile("[A-Za-z0-9!#$&^_.+-]{1,90}/[A-Za-z0-9!#$&^_.+-]{1,100}");
      if (!pattern.matcher(mimeType).matches()) {
         mimeType = null;
      }

      if (mimeType == null) {
         mimeType = "application/octet-stream";
      }

      return mimeType;
   }

   public static String sanitizeFileName(String name) {
      name.getClass();
      ArrayList<Character> chars = new ArrayList<>(name.length());
      for (int i = 0; i < name.length(); i++) {
         char current = name.charAt(i);
         // Control characters, and the characters in this set as tested by TextFunctions.z, are replaced
         // with '_' rather than dropped, so the length is unchanged.
         if (Character.isISOControl(current) || TextFunctions.z("/\\:*?\"<>|", current)) {
            current = '_';
         }
         chars.add(current);
      }

      String limited = TextFunctions.O(160, CollectionFunctions.Z(chars, "", null, null, null, 62));

      // Trim spaces and dots from both ends of the name
      char[] trimChars = new char[]{' ', '.'};
      int end = limited.length() - 1;
      int start = 0;
      boolean startFound = false;
      // The first pass moves start forward past spaces and dots; once it finds another character,
      // end moves backward the same way. Example: "  .report.pdf. " becomes "report.pdf".
      while (start <= end) {
         char current = limited.charAt(!startFound ? start : end);
         boolean trimmable = false;
         for (char trimChar : trimChars) {
            if (current == trimChar) {
               trimmable = true;
               break;
            }
         }

         if (!startFound) {
            if (!trimmable) {
               startFound = true;
            } else {
               ++start;
            }
         } else if (!trimmable) {
            break;
         } else {
            --end;
         }
      }

      String trimmed = limited.subSequence(start, end + 1).toString();
      if (trimmed.length() > 0) {
         return trimmed;
      }

      // Reached when every character was trimmed, for example a name of only dots and spaces.
      MethodCallHandler.throwIllegalArgumentMessage("Enter a file name.");
      return null;
   }

   /**
    * Both ids must be strings and must match the session from AttachmentImports, and only team_
    * workspaces pass. The returned key also carries the session secret, so later equality checks
    * compare it too.
    */
   public static FenceScopeKey readRequirement(Context context, Map request) {
      context.getClass();
      request.getClass();
      FenceScopeKey requirement;
      synchronized (CloudAccountManager.lock) {
         Object workspaceValue = request.get("expectedWorkspaceId");
         String workspaceId = workspaceValue instanceof String ? (String) workspaceValue : null;
         if (workspaceId == null) {
            throw new IllegalStateException("Choose an active business.");
         }

         Object identityValue = request.get("expectedIdentity");
         String identity = identityValue instanceof String ? (String) identityValue : null;
         if (identity == null) {
            throw new IllegalStateException("Sign in to this business.");
         }

         FileSelectionScope session = AttachmentImports.readSession(context, request);
         if (!workspaceId.equals(session.workspaceId) || !identity.equals(session.userId) || !workspaceId.startsWith("team_")) {
            throw new IllegalArgumentException("Your active business changed.");
         }

         requirement = new FenceScopeKey(workspaceId, identity, session.secret);
      }
      return requirement;
   }

   /**
    * Example: an entry due 10 seconds from now gets its ExpiryJob posted after 10050 ms; an entry
    * already past its expiry is removed at once.
    */
   public final synchronized void scheduleRemoval(Context context, String handle) {
      PreviewEntry entry = sharedFiles.get(handle);
      if (entry == null) {
         return;
      }

      long remaining = entry.expiresAt - SystemClock.elapsedRealtime();
      if (remaining > 0L) {
         ((Handler) handlerProvider.a()).postDelayed(new ExpiryJob(1, context, handle), remaining + 50L);
      } else {
         this.removeShare(context, handle);
      }
   }

   public final synchronized void removeShare(Context context, String handle) {
      context.getClass();
      handle.getClass();
      // The handle is dropped from both maps even when no shared file entry exists.
      pendingShareKeys.remove(handle);
      PreviewEntry entry = sharedFiles.remove(handle);
      if (entry == null) {
         return;
      }

      if (Equality.areEqual(entry.purpose, "share")) {
         try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files", entry.file);
            // Mode 1 is FLAG_GRANT_READ_URI_PERMISSION, the grant that shareFile gives. A failure
            // here is ignored so the file is still deleted.
            context.revokeUriPermission(uri, 1);
         } catch (Throwable ignored) {
         }
      }

      entry.file.delete();
      File parentFile = entry.file.getParentFile();
      if (parentFile != null) {
         // The parent directory goes too, but File.delete removes a directory only when it is
         // empty.
         parentFile.delete();
      }

      if (Equality.areEqual(entry.purpose, "preview")) {
         MediaOpener.mainHandler.post(new CleanupRunnable(3));
      }
   }

   /**
    * A missing handle throws IllegalStateException. A different purpose or a passed expiry throws
    * IllegalArgumentException with the same message, and then the session must still match.
    */
   public final synchronized PreviewEntry openShare(Context context, String handle, String purpose) {
      PreviewEntry entry;
      context.getClass();
      handle.getClass();
      entry = sharedFiles.get(handle);
      if (entry == null) {
         throw new IllegalStateException("Open this shared file again.");
      }

      if (!Equality.areEqual(entry.purpose, purpose) || entry.expiresAt < SystemClock.elapsedRealtime()) {
         throw new IllegalArgumentException("Open this shared file again.");
      }

      requireIdentity(context, entry.requirement);
      return entry;
   }

   public final void shareFile(MainActivity activity, Map<String, ?> request) {
      Object handleValue = request.get("handle");
      String handle;
      if (handleValue instanceof String) {
         handle = (String) handleValue;
      } else {
         handle = null;
      }

      if (handle == null) {
         CheckFailures.error("Share this file again.");
         return;
      }

      PreviewEntry entry = this.openShare(activity, handle, "share");
      FenceScopeKey current = readRequirement(activity, request);
      // The requester's current business must equal the one the file was prepared under.
      if (entry.requirement.equals(current)) {
         Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", entry.file);
         Intent intent = new Intent("android.intent.action.SEND");
         intent.setType(entry.mimeType);
         intent.putExtra("android.intent.extra.STREAM", uri);
         intent.setClipData(ClipData.newRawUri(entry.displayName, uri));
         // Flag 1 grants read access. The ClipData carries the URI so that the grant reaches the
         // app picked in the chooser.
         intent.addFlags(1);
         activity.startActivity(Intent.createChooser(intent, null));
      } else {
         MethodCallHandler.throwIllegalArgumentMessage("Failed requirement.");
      }
   }

   /**
    * The caller's business requirement; the same as readRequirement.
    */
   public static FenceScopeKey scope(Context context, Map request) {
      return readRequirement(context, request);
   }

   /**
    * The same as safeMimeType.
    */
   public static String safeMime(String mimeType) {
      return safeMimeType(mimeType);
   }

   /**
    * The same as sanitizeFileName.
    */
   public static String safeName(String name) {
      return sanitizeFileName(name);
   }

   /**
    * Shares a prepared file through a chooser; the same as shareFile.
    */
   public final void share(MainActivity activity, Map request) {
      shareFile(activity, request);
   }

   /**
    * Revokes and deletes a share or preview when the viewer showing it goes away; the same as
    * removeShare.
    */
   public final void revokeLink(Context context, String handle) {
      removeShare(context, handle);
   }
}
