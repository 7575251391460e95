package unnamed;

import java.util.concurrent.Executor;

/** Runs each task at once on the calling thread; the same executor as DirectExecutor.INSTANCE. */
public final class InlineExecutor {
    public static final Executor INSTANCE = DirectExecutor.INSTANCE;
}
