/*
 * Predicate over map entries holding a CacheEntry. It answers true, after deleting that entry's
 * files, only for entries in the given directory that are stale relative to the fixed now.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public final class StaleFileFilter implements FrameHandler {
   public final File directory;
   public final long now;

   public StaleFileFilter(File directory, long now) {
      this.directory = directory;
      this.now = now;
   }

   @Override
   public final Object test(Object item) {
      Map.Entry entry = (Map.Entry) item;
      boolean sameDirectory = ((CacheEntry) entry.getValue()).directory.equals(this.directory);
      boolean stale = false;
      if (sameDirectory) {
         long createdAt = ((CacheEntry) entry.getValue()).createdAt;
         // Entries older than 30 minutes have their files removed
         if (this.now - createdAt > 1800000L) {
            ArrayList files = ((CacheEntry) entry.getValue()).files;
            int size = files.size();
            int i = 0;
            // Delete results are ignored, so the entry counts as stale even if some files remain.
            while (i < size) {
               Object file = files.get(i);
               i++;
               ((File) file).delete();
            }
            stale = true;
         }
      }

      return stale;
   }
}
