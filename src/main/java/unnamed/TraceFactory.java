package unnamed;

import android.os.Trace;

import java.util.ArrayDeque;

/**
 * Opens system trace sections; each thread's open section names are kept for TraceContext.
 * Names are cut to the 127 characters the system allows.
 */
public final class TraceFactory {
    public static final ThreadLocal OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    public static TraceSection begin(String name) {
        String label = name.length() > 127 ? name.substring(0, 127) : name;
        Trace.beginSection(label);
        ((ArrayDeque) OPEN.get()).push(label);
        return new TraceSection(label);
    }
}
