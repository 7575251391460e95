package unnamed;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

/** Runs each task at once on the thread that hands it over (Guava's direct executor). */
public final class DirectExecutor {
    public static final Executor INSTANCE = MoreExecutors.directExecutor();
}
