package unnamed;

/**
 * A party waiting in a cell of a channel or semaphore (Waiter): attach tells it which cell it
 * waits in, so that it can clear that cell if it stops waiting.
 */
public interface Waiter {
    void attach(ChannelSegment segment, int index);
}
