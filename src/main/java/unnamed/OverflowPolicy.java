package unnamed;

/**
 * What a send to a full channel does (BufferOverflow): SUSPEND waits for room, DROP_OLDEST drops
 * the oldest buffered element, DROP_LATEST drops the element being sent.
 */
public enum OverflowPolicy {
    SUSPEND,
    DROP_OLDEST,
    DROP_LATEST
}
