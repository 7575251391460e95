/*
 * Closes everything a set of cache entries holds and then empties the cache. closeAll walks the
 * entries in insertion order. For each entry it closes the Closeable values of its values map
 * while holding that map's monitor, then closes and clears its closeables set while holding the
 * set's monitor, and then calls release on the entry. The map is cleared once every entry is done.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class CloseableCache {
    public final LinkedHashMap entries = new LinkedHashMap();

    public final void closeAll() {
        for (CacheEntry cacheEntry : (Collection<CacheEntry>) this.entries.values()) {
            HashMap map = cacheEntry.values;
            if (map != null) {
                synchronized (map) {
                    Iterator it = cacheEntry.values.values().iterator();
                    while (it.hasNext()) {
                        Object next = it.next();
                        if (next instanceof Closeable) {
                            try {
                                ((Closeable) next).close();
                            } catch (IOException e) {
                                // An IOException stops the whole pass as a RuntimeException, so
                                // later entries stay open and entries is not cleared.
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }
            }
            LinkedHashSet set = cacheEntry.closeables;
            if (set != null) {
                synchronized (set) {
                    Iterator it2 = cacheEntry.closeables.iterator();
                    while (it2.hasNext()) {
                        Closeable closeable = (Closeable) it2.next();
                        // Null members of the set are skipped.
                        if (closeable != null) {
                            try {
                                closeable.close();
                            } catch (IOException e2) {
                                throw new RuntimeException(e2);
                            }
                        }
                    }
                }
                cacheEntry.closeables.clear();
            }
            cacheEntry.release();
        }
        this.entries.clear();
    }
}
