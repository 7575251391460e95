package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * Runs once the count input futures (Booleans) have succeeded: starting from step, it applies in
 * order, on the source's executor, the item of source at each index whose future holds true.
 */
public final class CombineStep implements AsyncCall {
    public final FutureSource source;
    public final StepInput step;
    public final int count;
    public final ArrayList futures;

    public CombineStep(FutureSource source, StepInput step, int count, ArrayList futures) {
        this.source = source;
        this.step = step;
        this.count = count;
        this.futures = futures;
    }

    @Override
    public final ListenableFuture call() {
        ListenableFuture future = FutureUtils.immediate(this.step);
        for (int i = 0; i < this.count; i++) {
            if (Boolean.TRUE.equals(FutureUtils.getDone((Future) this.futures.get(i)))) {
                future = FutureUtils.chain(future, (AsyncTransform) this.source.items.get(i), this.source.executor);
            }
        }
        return future;
    }
}
