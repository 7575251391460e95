package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * One cache record. Keyed entries carry name, sources, owner, data and keys. Entries held by
 * CloseableCache also carry values and closeables, which CloseableCache.closeAll closes before
 * release. Extraction records of ContentExtractor carry the directory, the files written there and
 * the wall-clock time they were registered.
 */
public final class CacheEntry {
    public final String name;
    public final CallbackRegistry owner;
    public final SourceRef primary;
    public final SourceRef secondary;
    public boolean dirty;
    public byte[] data;
    public HashSet keys;
    public HashMap values;
    public LinkedHashSet closeables;
    public File directory;
    public ArrayList<File> files;
    public long createdAt;

    /**
     * dirty starts false, and data and keys stay null until they are assigned.
     */
    public CacheEntry(String name, SourceRef primary, SourceRef secondary, CallbackRegistry owner) {
        this.name = name;
        this.owner = owner;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * An extraction record: files written into directory, registered at createdAt (ms).
     */
    public CacheEntry(File directory, ArrayList<File> files, long createdAt) {
        this(null, null, null, null);
        this.directory = directory;
        this.files = files;
        this.createdAt = createdAt;
    }

    /**
     * Drops what the entry holds once its closeables were closed: the cached data and keys, and
     * the dirty mark.
     */
    public final void release() {
        this.data = null;
        this.keys = null;
        this.dirty = false;
    }
}
