package unnamed;

/**
 * A coroutine dispatcher (CoroutineDispatcher): it runs the blocks of the coroutines of a context
 * on its threads. Value is the base class of the dispatchers.
 */
public interface DispatcherBase extends Interceptor {
    void dispatch(JobOwner context, Runnable block);

    boolean isDispatchNeeded(JobOwner context);
}
