/*
 * Reads stored values through a ValueStore and runs its background work as HeartbeatTask jobs on
 * the given executor, but only once the device user is unlocked. fetchAsync returns a ResultHolder
 * at once. While the user is locked it is already resolved to an empty string; otherwise task 0
 * resolves it later. prefetch queues task 1 and returns nothing.
 */
package unnamed;

import android.content.Context;
import android.os.UserManager;

import java.util.Set;
import java.util.concurrent.Executor;

public final class UserUnlockFetcher implements Loadable, Prefetchable {
  public final ValueStore store;
  public final Set keys;
  public final Executor executor;
  public final LazyProvider callback;
  public final Context context;

  public UserUnlockFetcher(
      Context context,
      String fileName,
      Set keys,
      LazyProvider callback,
      Executor executor) {
    this.store = new ValueStore(new StoreSource(context, 1, fileName));
    this.keys = keys;
    this.executor = executor;
    this.callback = callback;
    this.context = context;
  }

  @Override
  public final ResultHolder fetchAsync() {
    UserManager userManager = this.context.getSystemService(UserManager.class);

    // While the user is locked, resolve right away with an empty result
    if (!userManager.isUserUnlocked()) {
      ResultHolder defaultResultHolder = new ResultHolder();
      defaultResultHolder.setResult("");
      return defaultResultHolder;
    }

    HeartbeatTask task = new HeartbeatTask(this, 0);
    Executor executor = this.executor;
    // The executor is checked for null before any task is queued.
    ArgumentChecks.checkNotNull(executor, "Executor must not be null");
    ResultHolder resultHolder = new ResultHolder();
    executor.execute(new TaskRunnable(resultHolder, 27, task));
    return resultHolder;
  }

  @Override
  public final void prefetch() {
    // With no keys, or while the user is locked, prefetch returns without queuing any task.
    if (keys.size() <= 0) {
      ResultHolder defaultResultHolder = new ResultHolder();
      defaultResultHolder.setResult(null);
      return;
    }

    // Nothing to do while the user is locked
    UserManager userManager = this.context.getSystemService(UserManager.class);
    if (!userManager.isUserUnlocked()) {
      ResultHolder defaultResultHolder = new ResultHolder();
      defaultResultHolder.setResult(null);
      return;
    }

    HeartbeatTask task = new HeartbeatTask(this, 1);
    Executor executor = this.executor;
    ArgumentChecks.checkNotNull(executor, "Executor must not be null");
    ResultHolder resultHolder = new ResultHolder();
    // The holder is not returned, so prefetch callers cannot observe when the work finishes.
    executor.execute(new TaskRunnable(resultHolder, 27, task));
  }

}
