package unnamed;

/**
 * A channel whose sends never wait (ConflatedBufferedChannel): when its buffer of capacity is
 * full, DROP_LATEST drops the element being sent and DROP_OLDEST the oldest buffered one.
 */
public final class OverflowQueue extends BufferedQueue {
    public final OverflowPolicy policy;

    public OverflowQueue(int capacity, OverflowPolicy policy) {
        super(capacity);
        this.policy = policy;
    }

    @Override
    public final Object send(Object element, Holder continuation) {
        if (trySend(element) instanceof ClosedResult) {
            throw sneakyThrow(sendException());
        }
        return kotlin.Unit.INSTANCE;
    }

    /** Unit, the element having been buffered or dropped by policy; a ClosedResult when closed. */
    @Override
    public final Object trySend(Object element) {
        while (true) {
            Object outcome = super.trySend(element);
            if (outcome != ChannelMarkers.FAILED) {
                return outcome;
            }
            if (this.policy == OverflowPolicy.DROP_LATEST) {
                return kotlin.Unit.INSTANCE;
            }
            super.tryReceive();
        }
    }
}
