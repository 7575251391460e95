package unnamed;

import com.google.common.util.concurrent.AsyncCallable;
import com.google.common.util.concurrent.ExecutionSequencer;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

/**
 * Runs submitted work one after another (Guava ExecutionSequencer): each call starts on its
 * executor only once the future of the work submitted before it is done. kind is kept as given
 * (10 for a proto file store).
 */
public final class TaskSequencer {
    public final int kind;
    public final ExecutionSequencer sequencer = ExecutionSequencer.create();

    public TaskSequencer(int kind) {
        this.kind = kind;
    }

    public final ListenableFuture submit(AsyncCallable work, Executor executor) {
        return this.sequencer.submitAsync(work, executor);
    }
}
