package unnamed;

/**
 * The slot a collector of a shared flow holds while it collects (SharedFlowSlot); kept in
 * SharedFlowCollectContinuation.slot across a suspension.
 */
public interface MetaSpec {
}
