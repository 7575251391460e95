package unnamed;

import java.util.Collection;

/** SimpleIndexedMap with bulk key operations and a live key set view. */
public class IndexedArrayMap extends SimpleIndexedMap {
    public final boolean containsAllKeys(Collection keys) {
        for (Object key : keys) {
            if (!containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    /** Returns true when at least one key was removed. */
    public final boolean removeAllKeys(Collection keys) {
        int before = this.count;
        for (Object key : keys) {
            int index = indexOfKey(key);
            if (index >= 0) {
                removeAt(index);
            }
        }
        return before != this.count;
    }

    public final MapKeySetView keySet() {
        return new MapKeySetView(this);
    }
}
