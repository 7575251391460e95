package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/** The trace entry currently open for new children (null when none). */
public final class EntryRegistry {
    private EntryRegistry() {
    }

    public static final AtomicReference current = new AtomicReference();
}
