package unnamed;

/**
 * What trySend or tryReceive answers on a closed channel (ChannelResult.Closed): exception is the
 * cause the channel was closed with, or null when it was closed normally.
 */
public final class ClosedResult extends FailedResult {
    public ClosedResult(Throwable cause) {
        super(cause);
    }
}
