package unnamed;

/**
 * Constants of QueueChannel (BufferedChannel). Cells are grouped SEGMENT_SIZE to a ChannelSegment.
 * A cell is empty (null), BUFFERED with an element, holds a waiting sender or receiver (a Holder),
 * or is finished: DONE when its element was taken, POISONED when its receiver came before its
 * sender, INTERRUPTED_SEND or RECEIVE_MARKER when its sender or receiver gave up on it. The cell
 * updates answer SUSPEND (the waiter was stored), FAILED (try the next cell), SUSPEND_NO_WAITER
 * (the receiver brought no waiter) or CLOSED.
 */
public final class ChannelConstants {
    public static final int SEGMENT_SIZE = 32;
    public static final ReceiveMarker RECEIVE_MARKER = new ReceiveMarker(1, "INTERRUPTED_RCV");
    public static final StateMarker SUSPEND = new StateMarker(1, "SUSPEND");
    public static final StateMarker FAILED = new StateMarker(1, "FAILED");
    public static final StateMarker SUSPEND_NO_WAITER = new StateMarker(1, "SUSPEND_NO_WAITER");
    public static final StateMarker CLOSED = new StateMarker(1, "CHANNEL_CLOSED");
    public static final StateMarker BUFFERED = new StateMarker(1, "BUFFERED");
    public static final StateMarker DONE = new StateMarker(1, "DONE_RCV");
    public static final StateMarker POISONED = new StateMarker(1, "POISONED");
    public static final StateMarker INTERRUPTED_SEND = new StateMarker(1, "INTERRUPTED_SEND");

    private ChannelConstants() {
    }
}
