/*
 * Builds a future that starts from initial and, for each index below count whose condition future
 * yields true, appends a SwitchTask step run on DirectExecutor. Every condition up to count is
 * read, so conditions needs at least count entries.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public final class ConditionalFutureChain implements FutureCallable {
   public final SwitchTask source;
   public final ChainInput initial;
   public final int count;
   public final ArrayList conditions;

   public ConditionalFutureChain(SwitchTask source, ChainInput initial, int count, ArrayList conditions) {
      this.source = source;
      this.initial = initial;
      this.count = count;
      this.conditions = conditions;
   }

   @Override
   public final ListenableFuture call() {
      ListenableFuture future = FutureUtils.immediate(this.initial);

      for (int i = 0; i < this.count; ++i) {
         // Steps chain onto the previous future, so they run in index order.
         if ((Boolean) FutureUtils.getDone((Future) this.conditions.get(i))) {
            // A non-null target entry at a selected index goes to MethodCallHandler.throwClassCast
            // and yields null.
            if (((List) this.source.target).get(i) != null) {
               MethodCallHandler.throwClassCast();
               return null;
            }

            StepFunction step = new StepFunction(1);
            int mode = StorageDefaults.mode;
            Storage storage = StorageProvider.get();
            future = FutureUtils.chain(future, new SwitchTask(storage, 5, step), DirectExecutor.INSTANCE);
         }
      }

      return future;
   }
}
