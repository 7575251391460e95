/*
 * Copies an audio recording picked through a content URI into app storage under a random temporary
 * name, and returns a map of its display name, stored file name, MIME type and size. Each import
 * first prunes day-old temporary imports from the media directory through deleteTemporaryImport.
 * That method refuses names outside TEMP_NAME_FILTER and files that ChatPhotoHelper still lists as
 * referenced. A new file is tied to AudioPreparer's scope key. If the key changes during the copy,
 * or any later step fails, the file and its owner entry are removed again.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public abstract class CallRecordingImporter {
   /**
    * Matches the names importRecording builds: call-import-, a 36-character lowercase UUID, a dot
    * and a lowercase extension.
    */
   public static final SerializablePattern TEMP_NAME_FILTER = new SerializablePattern("call-import-[0-9a-f-]{36}\\.[a-z0-9]*");

   public static boolean deleteTemporaryImport(Context context, String name) {
      boolean matches = TEMP_NAME_FILTER.matches(name);
      boolean deleted = false;
      if (matches) {
         SerializablePattern nameFilter = ChatPhotoHelper.NAME_FILTER;
         Set referenced = ChatPhotoHelper.collectMediaPaths(context);
         // Keep the file when references are unknown or it is still referenced
         if (referenced == null || referenced.contains(name)) {
            return false;
         }
         LocalDataStore store = LocalDataStore.instance;
         File localFile = LocalDataStore.libraryFile(context, name);
         // A file that is already gone counts as deleted, so its owner entry is still cleared; a
         // failed delete keeps both.
         if (!localFile.exists() || localFile.delete()) {
            deleted = true;
         }
         if (deleted) {
            AudioPreparer.fileOwners.remove(name);
         }
         return deleted;
      }
      // A name outside the filter deletes nothing; the message goes to MethodCallHandler and false
      // is returned.
      MethodCallHandler.throwIllegalArgumentMessage("Only a temporary call import can be removed here.");
      return false;
   }

   public static Map importRecording(Context context, Uri uri, CancelCheck isCancelled) throws IOException {
      try {
         isCancelled.run();
         // Temporary imports older than one day are cleaned up first
         long cutoff = System.currentTimeMillis() - 86400000L;
         LocalDataStore store = LocalDataStore.instance;
         DirectoryStream<Path> stream = Files.newDirectoryStream(LocalDataStore.mediaDir(context).toPath());
         try {
            Iterator<Path> iterator = stream.iterator();
            int visited = 0;
            int removed = 0;
            while (iterator.hasNext()) {
               Path path = iterator.next();
               // The scan is bounded: at most 4096 entries are examined, and it stops once 32
               // files were removed, checked before each next entry.
               if (++visited > 4096 || removed >= 32) {
                  break;
               }
               File file = path.toFile();
               if (TEMP_NAME_FILTER.matches(file.getName()) && file.isFile()) {
                  long lastModified = file.lastModified();
                  // lastModified gives 0 when the time is unknown, so such files are skipped
                  // rather than treated as old.
                  if (1L <= lastModified && lastModified < cutoff) {
                     if (deleteTemporaryImport(context, file.getName())) {
                        removed++;
                     }
                  }
               }
            }
         } catch (Throwable e) {
            // Closes the stream with the pending error attached before rethrowing; the normal path
            // closes it below.
            try {
               throw e;
            } finally {
               MapUtils.closeFinally(stream, e);
            }
         }
         stream.close();

         // Only content URIs are accepted; any other scheme reaches the file-picker message and
         // null.
         if (EqualityUtils.areEqual(uri.getScheme(), "content")) {
            String type = context.getContentResolver().getType(uri);
            String mime;
            if (type != null) {
               // Lower-casing with Locale.ROOT makes the lookup independent of case and device
               // locale, e.g. audio/MPEG becomes audio/mpeg and maps to mp3.
               mime = KotlinTextUtils.substringBefore(type, ';').toLowerCase(Locale.ROOT);
            } else {
               mime = null;
            }

            // A missing type becomes the empty key, which no table entry matches, so it ends in
            // the unsupported-format warning.
            String mimeKey = mime == null ? "" : mime;

            ValuePair[] extensions = new ValuePair[]{
                  new ValuePair("audio/mp4", "m4a"),
                  new ValuePair("audio/m4a", "m4a"),
                  new ValuePair("audio/x-m4a", "m4a"),
                  new ValuePair("audio/mpeg", "mp3"),
                  new ValuePair("audio/mp3", "mp3"),
                  new ValuePair("audio/wav", "wav"),
                  new ValuePair("audio/x-wav", "wav"),
                  new ValuePair("audio/ogg", "ogg"),
                  new ValuePair("audio/aac", "aac"),
                  new ValuePair("audio/flac", "flac"),
                  new ValuePair("audio/3gpp", "3gp")};
            String extension = (String) MapUtils.mapOf(extensions).get(mimeKey);
            // Unsupported types log a warning and return null before any file is created.
            if (extension == null) {
               WarningReporter.logWarn("Choose a supported audio recording such as M4A, MP3 or WAV.");
               return null;
            }

            // Column 0 is the display name and column 1 the size, in the order of this projection.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_display_name", "_size"}, null, null, null);
            String displayName = "Call recording";
            // Stays 0 when the provider returns no row or a null size, so the size limit below
            // then passes.
            long size = 0L;
            if (cursor != null) {
               try {
                  if (cursor.moveToFirst()) {
                     String string = cursor.getString(0);
                     if (string != null) {
                        displayName = string;
                     }
                     // Control characters become spaces and the name is cut to 180 characters;
                     // this also applies to the default when the name column is null.
                     Pattern pattern = Pattern.compile("[\\p{Cntrl}]");
                     String cleaned = pattern.matcher(displayName).replaceAll(" ");
                     displayName = KotlinTextUtils.take(180, cleaned);
                     if (!cursor.isNull(1)) {
                        size = cursor.getLong(1);
                     }
                  }
               } catch (Throwable e) {
                  try {
                     throw e;
                  } finally {
                     MapUtils.closeFinally(cursor, e);
                  }
               }
               cursor.close();
            }

            // 67,108,864 bytes is 64 × 1024 × 1024; only the size the provider reports is compared
            // here.
            if (size > 67108864L) {
               MethodCallHandler.throwIllegalArgumentMessage("Choose an audio recording smaller than 64 MB.");
               return null;
            }

            // The generated name matches TEMP_NAME_FILTER, so later cleanup and
            // deleteTemporaryImport accept it.
            String fileName = "call-import-" + UUID.randomUUID() + "." + extension;
            LocalDataStore libraryStore = LocalDataStore.instance;
            File file = LocalDataStore.libraryFile(context, fileName);
            AudioPreparer preparer = AudioPreparer.INSTANCE;
            // Captured before copying and compared afterwards to detect an account or business
            // switch during the import.
            String scopeKey = AudioPreparer.currentScopeKey(context);

            InputStream input;
            try {
               // A null stream is turned into an exception so the cleanup below runs.
               input = context.getContentResolver().openInputStream(uri);
               if (input == null) {
                  throw new IllegalStateException("This recording is not available on your phone.");
               }
            } catch (Exception e) {
               file.delete();
               AudioPreparer.fileOwners.remove(fileName);
               throw e;
            }

            try {
               try {
                  // Output is closed before input, and each stream is closed with the failure
                  // attached when its block throws.
                  FileOutputStream output = new FileOutputStream(file);
                  try {
                     ElapsedRealtimeSupplier supplier = ElapsedRealtimeSupplier.INSTANCE;
                     MapUtils.copyStream(input, output, isCancelled);
                  } catch (Throwable e) {
                     try {
                        throw e;
                     } finally {
                        MapUtils.closeFinally(output, e);
                     }
                  }
                  output.close();
               } catch (Throwable e) {
                  try {
                     throw e;
                  } finally {
                     MapUtils.closeFinally(input, e);
                  }
               }
            } catch (Exception e) {
               // Any copy failure removes the partial file and any owner entry before rethrowing.
               file.delete();
               AudioPreparer.fileOwners.remove(fileName);
               throw e;
            }

            try {
               input.close();
               // isCancelled runs again after the copy, before the owner is recorded.
               isCancelled.run();
               if (!AudioPreparer.currentScopeKey(context).equals(scopeKey)) {
                  throw new IllegalArgumentException("The account or business changed. Select the recording again.");
               }

               // The owner is recorded only after the scope check passes, so a rejected import
               // leaves no owner entry.
               AudioPreparer.rememberOwner(fileName, scopeKey);
               ValuePair[] result = new ValuePair[4];
               result[0] = new ValuePair("name", displayName);
               // path is the generated file name, not a full path, and size is the length actually
               // written, not the provider's figure.
               result[1] = new ValuePair("path", fileName);
               result[2] = new ValuePair("mime", mimeKey);
               Long length = file.length();
               result[3] = new ValuePair("size", length);
               return MapUtils.mapOf(result);
            } catch (Exception e) {
               file.delete();
               AudioPreparer.fileOwners.remove(fileName);
               throw e;
            }
         } else {
            MethodCallHandler.throwIllegalArgumentMessage("Choose a recording with Android's file picker.");
            return null;
         }
      } catch (Throwable thrown) {
         // Rethrows the original throwable unchanged, checked or not, through sneakyThrow.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
