package unnamed;

/**
 * The cells of a ConcurrencyLimiter come SEGMENT_SIZE to a PermitSegment; createSegment makes the
 * segment after prev (SegmentCreator is a reference to it).
 */
public final class SemaphoreSegments {
    public static final int SEGMENT_SIZE = 16;

    private SemaphoreSegments() {
    }

    public static PermitSegment createSegment(long id, PermitSegment prev) {
        return new PermitSegment(id, prev, 0);
    }
}
