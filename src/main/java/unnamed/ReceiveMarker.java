package unnamed;

/**
 * The marker a receiver that does not wait leaves in a channel cell (ChannelConstants.RECEIVE_MARKER):
 * the sender of that cell then tries the next one.
 */
public final class ReceiveMarker extends NamedSymbol {
    public ReceiveMarker(int kind, String symbol) {
        super(kind, symbol);
    }
}
