package unnamed;

/**
 * A segment of a ConcurrencyLimiter's waiting queue (SemaphoreSegment): each cell holds a waiting
 * acquirer, or the permit a release left for an acquirer that has not arrived yet.
 */
public final class PermitSegment extends ChannelSegment {
    public PermitSegment(long id, PermitSegment prev, int pointers) {
        super(id, prev, pointers, SemaphoreSegments.SEGMENT_SIZE);
    }
}
