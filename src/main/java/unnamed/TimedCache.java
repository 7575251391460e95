package unnamed;

import java.util.LinkedHashMap;

/**
 * Times keyed by id in insertion order; the owner adds, reads and prunes entries (for example
 * CustomerHandoffNotifier's last hint time per account).
 */
public final class TimedCache {
    public final int kind;
    public final LinkedHashMap entries = new LinkedHashMap();

    public TimedCache(int kind) {
        this.kind = kind;
    }
}
