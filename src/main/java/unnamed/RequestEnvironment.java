package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The trace sections that were open where a request was made. enter opens them again on the
 * current thread, outermost first; exit closes what enter opened, innermost first.
 */
public final class RequestEnvironment {
    public final TraceContext trace;

    public RequestEnvironment(TraceContext trace) {
        this.trace = trace;
    }

    public final List enter() {
        List names = this.trace.sections;
        ArrayList opened = new ArrayList(names.size());
        for (int i = names.size() - 1; i >= 0; i--) {
            opened.add(TraceFactory.begin((String) names.get(i)));
        }
        return opened;
    }

    public final void exit(List opened) {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ((TraceSection) opened.get(i)).close();
        }
    }
}
