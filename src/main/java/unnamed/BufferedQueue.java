package unnamed;

/**
 * A channel with a buffer of the given capacity: 0 for rendezvous, Integer.MAX_VALUE for
 * unlimited (BufferedChannel, made by ChannelUtils.createChannel).
 */
public class BufferedQueue extends QueueChannel {
    public BufferedQueue(int capacity) {
        super(capacity);
    }
}
