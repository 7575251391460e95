package unnamed;

import java.util.Map;

/**
 * One extracted Office part (slide, sheet or document part) with its position, kind, label and
 * text; it reports itself as the Segment of the same values.
 */
public final class OfficeTextPart {
    public final Segment segment;

    public OfficeTextPart(int index, String kind, String label, String text) {
        this.segment = new Segment(index, kind, label, text);
    }

    public final Map toMap() {
        return segment.toMap();
    }
}
