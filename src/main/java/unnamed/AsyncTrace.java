/*
 * Thin static wrappers over android.os.Trace async sections and its enabled check, which take the
 * cookie before the section name.
 */
package unnamed;

import android.os.Trace;

public abstract class AsyncTrace {
   public static void beginAsyncSection(int cookie, String name) {
      Trace.beginAsyncSection(name, cookie);
   }

   public static void endAsyncSection(int cookie, String name) {
      Trace.endAsyncSection(name, cookie);
   }

   public static boolean isTracing() {
      return Trace.isEnabled();
   }
}
