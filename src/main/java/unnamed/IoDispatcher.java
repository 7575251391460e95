/*
 * Singleton dispatcher that queues every task on the shared default dispatcher with the flag set
 * to true, ignoring the job owner.
 */
package unnamed;

public final class IoDispatcher extends Value {
    public static final IoDispatcher INSTANCE = new IoDispatcher();

    @Override // unnamed.Value
    public void dispatch(JobOwner jobOwner, Runnable runnable) {
        DefaultDispatcher.INSTANCE.dispatcher.enqueue(runnable, true);
    }

    @Override // unnamed.Value
    public Value limitedParallelism(int i) {
        ChannelUtils.checkParallelism(i);
        // A limit at or above IoLimits.DEFAULT_PARALLELISM returns this dispatcher unchanged.
        return i >= IoLimits.DEFAULT_PARALLELISM ? this : super.limitedParallelism(i);
    }

    public String toString() {
        return "Dispatchers.IO";
    }
}
