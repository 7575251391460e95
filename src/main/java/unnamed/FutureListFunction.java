/*
 * Turns a list of futures tied to a FutureSource into one GatheredFuture, with the constructor
 * used fixing the mode, since both take the same three values in a different order. In mode 0
 * apply checks each finished future's value and starts a gather over a frozen result list; in mode
 * 1 it freezes the futures and starts a gather whose task runs a CombineStep on the source's
 * executor.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * Mode 0 gathers the results of already finished futures; mode 1 chains a
 * combine step over the futures on the source's executor.
 */
public final class FutureListFunction implements AsyncTransform {
    public final int mode;
    public final FutureSource source;
    /**
     * Mode 0 reads indexes 0 to count-1 of both futures and source.items, so neither list may be
     * shorter than count.
     */
    public final int count;
    public final ArrayList futures;

    public FutureListFunction(FutureSource source, int count, ArrayList futures) {
        mode = 0;
        this.source = source;
        this.count = count;
        this.futures = futures;
    }

    @Override
    public final ListenableFuture apply(Object input) {
        int mode = this.mode;
        int index = 0;
        int count = this.count;
        ArrayList futures = this.futures;
        FutureSource source = this.source;
        switch (mode) {
            case 0:
                {
                    ArrayList results = new ArrayList<>(count);
                    GatheredFuture future;
                    for (; index < count; index++) {
                        // A future whose result is true at any index ends mode 0 early through
                        // RuntimeChecks.fail and returns null without starting a gather.
                        if ((Boolean) FutureValues.getDone((Future) futures.get(index))) {
                            ((List) source.items).get(index).getClass();
                            RuntimeChecks.fail();
                            future = null;
                            return future;
                        }
                    }
                    FrozenList copy = FrozenList.copyOf(results);
                    ResultCallable callable = new ResultCallable();
                    future = new GatheredFuture(copy, true);
                    // The task is attached before start in both modes, so the future has its work
                    // set when it begins.
                    future.task = new GatherTask(future, callable);
                    future.start();
                    return future;
                }
            default:
                {
                    StepInput step = (StepInput) input;
                    FrozenList copy = FrozenList.copyOf(futures);
                    // The combine step gets the original futures list, not the frozen copy, along
                    // with this step's input and the count.
                    AsyncCall call = AsyncCalls.wrap(new CombineStep(source, step, count, futures));
                    Executor executor = (Executor) source.executor;
                    GatheredFuture future = new GatheredFuture(copy, false);
                    future.task = new GatherTask(future, call, executor);
                    future.start();
                    return future;
                }
        }
    }

    public FutureListFunction(FutureSource source, ArrayList futures, int count) {
        mode = 1;
        this.source = source;
        this.futures = futures;
        this.count = count;
    }
}
