package unnamed;

/**
 * A shared flow whose collect function is resume(collector, continuation); its continuation is
 * FlowCollectContinuation2.
 */
public interface FlowOwner extends ContinuationOwner {
}
