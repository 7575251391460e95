/*
 * Presents the keys of an IndexedArrayMap as a Set view that reads and writes through to that map
 * instead of holding its own copy. Adding is unsupported. clear, remove, removeAll and retainAll
 * delete entries from the backing map. size, iteration and array conversion read the map's count
 * and keyAt slots in index order.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class MapKeySetView implements Set {
    public final IndexedArrayMap map;

    public MapKeySetView(IndexedArrayMap map) {
        this.map = map;
    }

    @Override
    public final boolean add(Object obj) {
        // Keys cannot be added without values, so both add methods throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.map.containsKey(obj);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        return this.map.containsAllKeys(collection);
    }

    @Override
    public final boolean equals(Object obj) {
        IndexedArrayMap map = this.map;
        if (this == obj) {
            return true;
        }
        if (obj instanceof Set) {
            Set set = (Set) obj;
            try {
                // Equal sizes plus containment of every element of the other set mean equality
                // under the Set contract; a set that throws NullPointerException or
                // ClassCastException during the check counts as unequal.
                if (!(map.count == set.size() && map.containsAllKeys(set))) {
                    return false;
                }
            } catch (NullPointerException | ClassCastException unused) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        SimpleIndexedMap map = this.map;
        int sum = 0;
        // Sums key hashes with null counting as 0, the hash the Set contract prescribes, so it
        // matches any other Set holding the same keys.
        for (int index = map.count - 1; index >= 0; index--) {
            Object key = map.keyAt(index);
            sum += key == null ? 0 : key.hashCode();
        }
        return sum;
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new IndexedArrayIterator(this.map, 0);
    }

    @Override
    public final boolean remove(Object obj) {
        SimpleIndexedMap map = this.map;
        int index = map.indexOfKey(obj);
        if (index < 0) {
            return false;
        }
        map.removeAt(index);
        return true;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        return this.map.removeAllKeys(collection);
    }

    @Override
    public final boolean retainAll(Collection collection) {
        SimpleIndexedMap map = this.map;
        int size = map.count;
        // Walking from the highest index down keeps lower, not-yet-visited indexes in place even
        // if removeAt compacts the entries above.
        for (int index = size - 1; index >= 0; index--) {
            if (!collection.contains(map.keyAt(index))) {
                map.removeAt(index);
            }
        }
        // The result is true exactly when the count dropped, e.g. 5 keys with 2 removed leaves 3,
        // which differs from 5.
        if (size != map.count) {
            return true;
        }
        return false;
    }

    @Override
    public final int size() {
        return this.map.count;
    }

    @Override
    public final Object[] toArray(Object[] array) {
        SimpleIndexedMap map = this.map;
        int size = map.count;
        if (array.length < size) {
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
        }
        for (int index = 0; index < size; index++) {
            array[index] = map.keyAt(index);
        }
        // When the caller's array is longer, the slot right after the keys is set to null as the
        // Collection contract asks; e.g. 3 keys in a length-5 array fill slots 0-2, null slot 3
        // and leave slot 4 untouched.
        if (array.length > size) {
            array[size] = null;
        }
        return array;
    }

    @Override
    public final Object[] toArray() {
        SimpleIndexedMap map = this.map;
        int size = map.count;
        Object[] array = new Object[size];
        for (int index = 0; index < size; index++) {
            array[index] = map.keyAt(index);
        }
        return array;
    }
}
