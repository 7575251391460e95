package unnamed;

import android.os.SystemClock;

/**
 * A trace entry opened under parent. With makeCurrent it becomes EntryRegistry.current until it is
 * closed, when the entry that was current before comes back. A timed entry measures the elapsed
 * time from opening to closing (durationMillis, -1 while open or when not timed).
 */
public final class ChildEntry implements EntryHandle {
    public final String name;
    public final TreeEntry parent;
    public final EntryType type;
    public final boolean makeCurrent;
    public final EntryOptions options;
    public final Object previous;
    public final long startedAt;
    public volatile long durationMillis = -1L;

    public ChildEntry(String name, TreeEntry parent, EntryType type, boolean makeCurrent, EntryOptions options) {
        this.name = name;
        this.parent = parent;
        this.type = type;
        this.makeCurrent = makeCurrent;
        this.options = options;
        this.startedAt = SystemClock.elapsedRealtime();
        this.previous = makeCurrent ? EntryRegistry.current.getAndSet(this) : null;
    }

    @Override
    public void close() {
        if (this.options != null && this.options.timed && this.durationMillis < 0L) {
            this.durationMillis = SystemClock.elapsedRealtime() - this.startedAt;
        }
        if (this.makeCurrent) {
            EntryRegistry.current.compareAndSet(this, this.previous);
        }
    }
}
