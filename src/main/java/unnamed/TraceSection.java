/*
 * Closing ends the innermost system trace section and pops its name from the calling thread's
 * open-section stack, so close on the opening thread.
 */
package unnamed;

import android.os.Trace;

import java.io.Closeable;
import java.util.ArrayDeque;

/**
 * A section opened by TraceFactory.begin; close() ends it.
 */
public final class TraceSection implements Closeable {
    public final String name;

    public TraceSection(String name) {
        this.name = name;
    }

    @Override
    public final void close() {
        ((ArrayDeque) TraceFactory.OPEN.get()).poll();
        Trace.endSection();
    }
}
