package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * A run of cells in a list of segments (Segment), numbered by id: cell i of segment n is index
 * n * size + i. cells holds each cell's state and elements its element, if any. Segments are only
 * added at the end; prev lets nothing but older segments be reached, and is dropped once they are
 * done with, so they can be collected.
 */
public class ChannelSegment {
    public final long id;
    public final int pointers;
    public volatile ChannelSegment prev;
    public volatile ChannelSegment next;
    public final AtomicReferenceArray<Object> cells;
    public final Object[] elements;
    public int cleaned;

    public ChannelSegment(long id, ChannelSegment prev, int pointers) {
        this(id, prev, pointers, ChannelConstants.SEGMENT_SIZE);
    }

    public ChannelSegment(long id, ChannelSegment prev, int pointers, int size) {
        this.id = id;
        this.prev = prev;
        this.pointers = pointers;
        this.cells = new AtomicReferenceArray<>(size);
        this.elements = new Object[size];
    }

    /**
     * The segment numbered id, this one or a later one; missing segments are made with
     * create(id, previous segment). Null when id comes before this segment.
     */
    public final ChannelSegment find(long id, BinaryFunction create) {
        if (id < this.id) {
            return null;
        }
        ChannelSegment segment = this;
        while (segment.id < id) {
            ChannelSegment following;
            synchronized (segment) {
                following = segment.next;
                if (following == null) {
                    following = (ChannelSegment) create.invoke(segment.id + 1, segment);
                    segment.next = following;
                }
            }
            segment = following;
        }
        return segment;
    }

    /** One more cell is finished with; when all are, older segments are let go. */
    public final void cleanSlot() {
        boolean all;
        synchronized (this) {
            all = ++this.cleaned >= this.cells.length();
        }
        if (all) {
            unlinkPrevious();
        }
    }

    /** Drops the link to the previous segment: nothing will look back at it. */
    public final void unlinkPrevious() {
        this.prev = null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '[' + this.id + ']';
    }
}
