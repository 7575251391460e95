package unnamed;

import java.util.HashSet;

public final class CacheEntry {
    public final String name;
    public final CallbackRegistry owner;
    public final SourceRef primary;
    public final SourceRef secondary;
    public boolean dirty;
    public byte[] data;
    public HashSet keys;

    /**
     * dirty starts false, and data and keys stay null until they are assigned.
     */
    public CacheEntry(String name, SourceRef primary, SourceRef secondary, CallbackRegistry owner) {
        this.name = name;
        this.owner = owner;
        this.primary = primary;
        this.secondary = secondary;
    }
}
