package unnamed;

/**
 * Results of the channel operations that do not wait: FAILED is what trySend answers when the
 * channel is full and tryReceive when it is empty (ChannelResult.failed). Like the ClosedResult
 * of a closed channel it is a FailedResult, so a caller tells both from an element with
 * instanceof; it carries no exception.
 */
public final class ChannelMarkers {
    public static final FailedResult FAILED = new FailedResult(null);

    private ChannelMarkers() {
    }
}
