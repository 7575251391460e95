/*
 * A Map.Entry view of one slot in an OrderedMap's parallel keys and values arrays. It records the
 * map's modCount when created, and getKey, getValue and setValue first call checkModCount, so any
 * later change to the map makes the entry throw ConcurrentModificationException. equals, hashCode
 * and toString read through those getters, so a stale entry throws from them too.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Map;

public final class ArrayMapEntry implements Map.Entry {
    public final OrderedMap map;
    public final int index;
    public final int expectedModCount;

    public ArrayMapEntry(OrderedMap orderedMap, int i) {
        // getClass acts as a null check here: a null map throws NullPointerException before any
        // field is set.
        orderedMap.getClass();
        this.map = orderedMap;
        this.index = i;
        this.expectedModCount = orderedMap.modCount;
    }

    public final void checkModCount() {
        if (this.map.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException("The backing map has been modified after this entry was obtained.");
        }
    }

    @Override // java.util.Map.Entry
    public final boolean equals(Object obj) {
        if (obj instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) obj;
            if (Equality.areEqual(entry.getKey(), getKey()) && Equality.areEqual(entry.getValue(), getValue())) {
                return true;
            }
        }
        return false;
    }

    @Override // java.util.Map.Entry
    public final Object getKey() {
        checkModCount();
        return this.map.keys[this.index];
    }

    @Override // java.util.Map.Entry
    public final Object getValue() {
        checkModCount();
        Object[] objArr = this.map.values;
        // values may still be null, because setValue creates it only on the first write; getClass
        // then throws NullPointerException.
        objArr.getClass();
        return objArr[this.index];
    }

    @Override // java.util.Map.Entry
    public final int hashCode() {
        Object key = getKey();
        // A null key or value hashes as 0. For example, a key hash of 5 with a null value gives 5
        // ^ 0 = 5.
        int iHashCode = key != null ? key.hashCode() : 0;
        Object value = getValue();
        return iHashCode ^ (value != null ? value.hashCode() : 0);
    }

    @Override // java.util.Map.Entry
    public final Object setValue(Object obj) {
        checkModCount();
        OrderedMap pairArrayMap = this.map;
        pairArrayMap.checkMutable();
        Object[] objArr = pairArrayMap.values;
        // The values array is created on the first write and sized to the keys array, so every
        // valid index has a slot.
        if (objArr == null) {
            int length = pairArrayMap.keys.length;
            if (length < 0) {
                MethodCallHandler.throwIllegalArgumentMessage("capacity must be non-negative.");
                return null;
            }
            Object[] objArr2 = new Object[length];
            pairArrayMap.values = objArr2;
            objArr = objArr2;
        }
        int i = this.index;
        Object obj3 = objArr[i];
        objArr[i] = obj;
        return obj3;
    }

    @Override // java.util.Map.Entry
    public final String toString() {
        return getKey() + "=" + getValue();
    }
}
