package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * The trace sections open on a thread when captured, innermost first, for work that continues
 * elsewhere.
 */
public final class TraceContext {
    public final List sections;

    public TraceContext(List sections) {
        this.sections = sections;
    }

    public static TraceContext capture() {
        return new TraceContext(new ArrayList((ArrayDeque) TraceFactory.OPEN.get()));
    }
}
