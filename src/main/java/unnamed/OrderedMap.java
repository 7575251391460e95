/*
 * Keeps key-value pairs in insertion order in the parallel arrays keys and values, and finds keys
 * by a linear scan in indexOfKey. put either replaces a value or appends a new key, growing both
 * arrays together. get, containsKey and size read only the first length slots. entrySet walks
 * entries by position, wraps each index in an ArrayMapEntry, and fails once modCount has changed.
 * After build, put throws through checkMutable.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Kotlin's map builder (buildMap): keeps entries in insertion order in two parallel arrays, keys
 * and values (values is allocated with the first value). modCount counts structural changes so
 * that entry views (ArrayMapEntry) and iterators detect them. build() makes the map read-only;
 * after that every change throws UnsupportedOperationException (checkMutable).
 */
public class OrderedMap extends AbstractMap {
    /**
     * keys and values share indexes, and only the slots below length are in use.
     */
    public Object[] keys;
    /**
     * Stays null until the first put; get cannot read it before then, because indexOfKey finds
     * nothing while length is 0.
     */
    public Object[] values;
    public int length;
    /**
     * Raised only when a new key is added, not when put replaces the value of an existing key, so
     * an open iterator survives a value replacement.
     */
    public int modCount;
    public boolean isReadOnly;

    public OrderedMap(int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity must be non-negative.");
        }
        // A capacity of 0 is allowed, because the first new key grows the arrays to 8.
        this.keys = new Object[capacity];
    }

    /** Throws UnsupportedOperationException once build() has made the map read-only. */
    public final void checkMutable() {
        if (this.isReadOnly) {
            throw new UnsupportedOperationException();
        }
    }

    /** Makes the map read-only and returns it. */
    public final OrderedMap build() {
        checkMutable();
        this.isReadOnly = true;
        return this;
    }

    public final int indexOfKey(Object key) {
        // Equality.areEqual is used, so a null key is matched like any other, and each lookup may
        // scan every entry.
        for (int i = 0; i < this.length; i++) {
            if (Equality.areEqual(this.keys[i], key)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final Object put(Object key, Object value) {
        checkMutable();
        int index = indexOfKey(key);
        // Made at keys.length so that both arrays have the same size before the growth check
        // compares length with keys.length.
        if (this.values == null) {
            this.values = new Object[this.keys.length];
        }
        if (index >= 0) {
            Object previous = this.values[index];
            this.values[index] = value;
            return previous;
        }
        if (this.length == this.keys.length) {
            // Doubles the size, with 8 as the smallest: a full capacity of 0 grows to 8, and a
            // full capacity of 5 grows to 10.
            int grown = Math.max(8, this.keys.length * 2);
            Object[] newKeys = new Object[grown];
            Object[] newValues = new Object[grown];
            System.arraycopy(this.keys, 0, newKeys, 0, this.length);
            System.arraycopy(this.values, 0, newValues, 0, this.length);
            this.keys = newKeys;
            this.values = newValues;
        }
        this.keys[this.length] = key;
        this.values[this.length] = value;
        this.length++;
        this.modCount++;
        return null;
    }

    @Override
    public final Object get(Object key) {
        int index = indexOfKey(key);
        return index < 0 ? null : this.values[index];
    }

    @Override
    public final boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    @Override
    public final int size() {
        return this.length;
    }

    @Override
    public final Set entrySet() {
        final OrderedMap map = this;
        return new AbstractSet() {
            @Override
            public int size() {
                return map.length;
            }

            @Override
            public Iterator iterator() {
                // Captured when the iterator is made; each next compares it with the map's current
                // modCount.
                final int expectedModCount = map.modCount;
                return new Iterator() {
                    int index;

                    @Override
                    public boolean hasNext() {
                        return this.index < map.length;
                    }

                    @Override
                    public Object next() {
                        if (map.modCount != expectedModCount) {
                            throw new ConcurrentModificationException();
                        }
                        if (this.index >= map.length) {
                            throw new NoSuchElementException();
                        }
                        // The entry holds the map and its index, so it reads through to the map's
                        // arrays.
                        return new ArrayMapEntry(map, this.index++);
                    }
                };
            }
        };
    }
}
