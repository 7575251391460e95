package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Thread-safe boolean; MutablePreferences keeps in it whether it is frozen.
 */
public final class AtomicFlag {
    public final AtomicBoolean flag;

    public AtomicFlag(boolean value) {
        this.flag = new AtomicBoolean(value);
    }
}
