/*
 * Presents a SmallSortedMap as a live entry set. contains matches an entry's value against map.get
 * of its key; add, remove and clear then go through to the map's put, remove and clear. The
 * iterator walks map.entryList by index, then map.overflowEntries through an iterator made on
 * first use. Removing through the iterator calls checkMutable first.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Entry set of a SmallSortedMap (kind 1): the sorted list entries, then the overflow entries, so
 * iteration is in key order. Changes go through to the map.
 */
public final class EntrySetView extends AbstractSet {
    public final int kind;
    public final SmallSortedMap map;

    public EntrySetView(int kind, SmallSortedMap map) {
        this.kind = kind;
        this.map = map;
    }

    @Override
    public final int size() {
        return this.map.size();
    }

    @Override
    public final boolean contains(Object object) {
        if (!(object instanceof Map.Entry)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) object;
        Object existing = this.map.get(entry.getKey());
        Object value = entry.getValue();
        // Values match when they are the same object or equal, so a mapping counts as present only
        // when both the key and its value agree.
        return existing == value || (existing != null && existing.equals(value));
    }

    @Override
    public final boolean add(Object object) {
        // A different value under the same key is not contained, so put replaces it: with {a=1},
        // adding (a,2) returns true and the size stays 1.
        if (contains(object)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) object;
        this.map.put(entry.getKey(), entry.getValue());
        return true;
    }

    @Override
    public final boolean remove(Object object) {
        // The value must match too: removing (a,2) from {a=1} leaves the map unchanged and returns
        // false.
        if (!contains(object)) {
            return false;
        }
        this.map.remove(((Map.Entry) object).getKey());
        return true;
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    /**
     * The overflow iterator is taken only after the list is done, because removing a list entry
     * moves the first overflow entry into the list.
     */
    @Override
    public final Iterator iterator() {
        return new Iterator() {
            int pos = -1;
            boolean removable;
            Iterator overflow;

            Iterator overflow() {
                if (this.overflow == null) {
                    this.overflow = EntrySetView.this.map.overflowEntries.entrySet().iterator();
                }
                return this.overflow;
            }

            @Override
            public boolean hasNext() {
                // isEmpty is checked first, so no overflow iterator is made while the overflow map
                // is empty.
                return this.pos + 1 < EntrySetView.this.map.entryList.size()
                        || (!EntrySetView.this.map.overflowEntries.isEmpty() && overflow().hasNext());
            }

            @Override
            public Object next() {
                this.removable = true;
                // pos keeps counting past the list; once it reaches the list size, each call goes
                // to the overflow iterator.
                if (++this.pos < EntrySetView.this.map.entryList.size()) {
                    return EntrySetView.this.map.entryList.get(this.pos);
                }
                return overflow().next();
            }

            @Override
            public void remove() {
                // Cleared on each removal, so a second remove without a next in between throws.
                if (!this.removable) {
                    throw new IllegalStateException("remove() was called before next()");
                }
                this.removable = false;
                EntrySetView.this.map.checkMutable();
                // pos steps back after a list removal: with [a,b,c] and pos 1, c shifts to index
                // 1, and the next call returns it.
                if (this.pos < EntrySetView.this.map.entryList.size()) {
                    EntrySetView.this.map.removeArrayEntryAt(this.pos--);
                } else {
                    overflow().remove();
                }
            }
        };
    }
}
