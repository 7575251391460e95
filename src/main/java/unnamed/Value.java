package unnamed;

import java.util.ArrayDeque;

/**
 * Base of the coroutine dispatchers (CoroutineDispatcher). A dispatcher is the interceptor of its
 * context: it wraps each continuation in an InterceptedContinuation, which hands every resumption
 * to dispatch. DEFAULT_VALUE is the key dispatchers are stored under.
 */
public abstract class Value implements DispatcherBase {
    public static final ContextKey DEFAULT_VALUE = InterceptorKey.INSTANCE;

    @Override
    public abstract void dispatch(JobOwner context, Runnable block);

    /** Every dispatcher here runs blocks on its own threads, so each resumption is dispatched. */
    @Override
    public boolean isDispatchNeeded(JobOwner context) {
        return true;
    }

    @Override
    public final ContextKey getKey() {
        return InterceptorKey.INSTANCE;
    }

    @Override
    public final Holder interceptContinuation(ContinuationImpl continuation) {
        return new InterceptedContinuation(this, continuation);
    }

    /**
     * A view of this dispatcher that runs at most parallelism of its blocks at once; the others
     * wait in a queue until a running one ends.
     */
    public Value limitedParallelism(int parallelism) {
        ChannelUtils.checkParallelism(parallelism);
        return new Limited(this, parallelism);
    }

    /** dispatch, with a failure of the dispatcher itself thrown as CoroutineDispatcherException. */
    public final void safeDispatch(JobOwner context, Runnable block) {
        try {
            dispatch(context, block);
        } catch (Throwable thrown) {
            throw Value.<RuntimeException>sneakyThrow(new CoroutineDispatcherException(thrown, this, context));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '@' + DebugStrings.hexAddress(this);
    }

    /** The view made by limitedParallelism (LimitedDispatcher). */
    static final class Limited extends Value implements Runnable {
        final Value base;
        final int parallelism;
        final ArrayDeque<Runnable> queue = new ArrayDeque<>();
        int running;

        Limited(Value base, int parallelism) {
            this.base = base;
            this.parallelism = parallelism;
        }

        @Override
        public void dispatch(JobOwner context, Runnable block) {
            synchronized (this.queue) {
                this.queue.addLast(block);
                if (this.running >= this.parallelism) {
                    return;
                }
                this.running++;
            }
            this.base.safeDispatch(context, this);
        }

        /** One worker: runs queued blocks until the queue is empty. */
        @Override
        public void run() {
            while (true) {
                Runnable next;
                synchronized (this.queue) {
                    next = this.queue.pollFirst();
                    if (next == null) {
                        this.running--;
                        return;
                    }
                }
                try {
                    next.run();
                } catch (Throwable thrown) {
                    UncaughtHandling.handle(EmptyNode.INSTANCE, thrown);
                }
            }
        }

        @Override
        public String toString() {
            return this.base + ".limitedParallelism(" + this.parallelism + ")";
        }
    }
}
