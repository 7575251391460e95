/*
 * Iterates an IndexedArrayMap by position, comparing index with the map's current count on each
 * hasNext. next returns the key or value at index, advances it and allows one remove. remove
 * deletes the entry just returned and refuses a second remove until next runs again.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Walks an IndexedArrayMap by index: kind 0 yields keys, kind 1 values; remove deletes the entry. */
public final class IndexedArrayIterator implements Iterator {
    public final IndexedArrayMap map;
    public final int kind;
    public int index;
    public boolean canRemove;

    public IndexedArrayIterator(IndexedArrayMap map, int kind) {
        this.map = map;
        this.kind = kind;
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.map.count;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int current = this.index++;
        this.canRemove = true;
        return this.kind == 0 ? this.map.keyAt(current) : this.map.valueAt(current);
    }

    @Override
    public final void remove() {
        if (!this.canRemove) {
            throw new IllegalStateException();
        }
        // Stepping back lands on the entry next returned: after next returns index 2, index is 3,
        // so it becomes 2 and slot 2 is removed.
        this.index--;
        this.map.removeAt(this.index);
        this.canRemove = false;
    }
}
