/*
 * Creates, once at class load, a shared lock object and a concurrency limiter built with 1.
 */
package unnamed;

public abstract class SharedHolder {
   public static final LockObject sharedLock;
   public static final ConcurrencyLimiter concurrencyLimiter;

   static {
      sharedLock = new LockObject();
      concurrencyLimiter = new ConcurrencyLimiter(1);
   }
}
