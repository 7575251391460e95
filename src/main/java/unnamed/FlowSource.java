package unnamed;

/**
 * A flow made on top of a channel (ChannelFlow) that can take a context, buffer capacity and
 * overflow policy from the operators applied to it instead of adding a stage (fuse).
 */
public interface FlowSource {
    FlowSource fuse(ContextElement context, int capacity, OverflowPolicy overflow);
}
