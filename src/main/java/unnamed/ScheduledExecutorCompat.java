/*
 * Looks up ScheduledThreadPoolExecutor.setRemoveOnCancelPolicy(boolean) by reflection once, when
 * the class loads.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public abstract class ScheduledExecutorCompat {
   // Looked up reflectively; null where the method is unavailable
   public static final Method REMOVE_ON_CANCEL_POLICY;

   static {
      Method method;
      try {
         method = ScheduledThreadPoolExecutor.class.getMethod("setRemoveOnCancelPolicy", Boolean.TYPE);
      } catch (Throwable e) {
         method = null;
      }

      REMOVE_ON_CANCEL_POLICY = method;
   }
}
