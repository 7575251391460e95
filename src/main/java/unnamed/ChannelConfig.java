package unnamed;

/**
 * The settings of a flow made on a channel (ChannelFlow): kind picks the flow, context is where
 * its producer runs, capacity is the channel's (-3 none requested, -2 default, -1 conflated, 0
 * rendezvous, Integer.MAX_VALUE unlimited) and overflow what a full channel does.
 */
public final class ChannelConfig implements FlowSource {
    public final int kind;
    public final ContextChain context;
    public final int capacity;
    public final OverflowPolicy overflow;

    public ChannelConfig(int kind, ContextChain context, int capacity, OverflowPolicy overflow) {
        this.kind = kind;
        this.context = context;
        this.capacity = capacity;
        this.overflow = overflow;
    }

    /** This flow with context, capacity and overflow merged in (ChannelUtils.updateChannelConfig). */
    @Override
    public final FlowSource fuse(ContextElement context, int capacity, OverflowPolicy overflow) {
        return ChannelUtils.updateChannelConfig(this, context, capacity, overflow, 0);
    }

    @Override
    public final String toString() {
        return "ChannelFlow[kind=" + this.kind + ", context=" + this.context + ", capacity=" + this.capacity + ", onBufferOverflow=" + this.overflow + ']';
    }
}
