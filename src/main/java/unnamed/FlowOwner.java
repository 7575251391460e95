package unnamed;

/**
 * A shared flow whose collect function is resume(collector, continuation); its continuation is
 * SharedFlowCollectContinuation.
 */
public interface FlowOwner extends ContinuationOwner {
}
