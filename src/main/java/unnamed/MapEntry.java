/*
 * Entry of a SmallSortedMap with a fixed key and a changeable value. Entries sort by key, and
 * equality and hashing follow the java.util.Map.Entry contract, so an entry equals any other
 * Map.Entry with an equal key and value.
 */
package unnamed;

import java.util.Map;

public final class MapEntry implements Map.Entry, Comparable {


    public Object value;

    public final SmallSortedMap owner;
    public final Comparable key;

    public MapEntry(SmallSortedMap owner, Comparable key, Object val) {
        this.owner = owner;
        this.key = key;
        this.value = val;
    }

    @Override
    public final int compareTo(Object obj) {
        // Comparing with anything other than a MapEntry throws ClassCastException.
        MapEntry other = (MapEntry) obj;
        return this.key.compareTo(other.key);

    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == MapEntry.this) {
            return true;
        } else if (!(obj instanceof Map.Entry)) {
            return false;
        } else {
            Map.Entry other = (Map.Entry) obj;
            Object otherKey = other.getKey();

            // Keys and values are compared null-safely, so two entries with null keys and equal
            // values are equal.
            if (this.key == null ? otherKey == null : this.key.equals(otherKey)) {
                Object otherValue = other.getValue();
                if (this.value == null ? otherValue == null : this.value.equals(otherValue)) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public final Object getKey() {
        return MapEntry.this.key;
    }

    @Override
    public final Object getValue() {
        return MapEntry.this.value;
    }

    @Override
    public final int hashCode() {
        int keyHash = this.key == null ? 0 : this.key.hashCode();
        int valueHash = this.value != null ? this.value.hashCode() : 0;
        // XOR of the key and value hashes, as the Map.Entry contract defines, so it agrees with
        // equals above.
        return keyHash ^ valueHash;
    }

    @Override
    public final Object setValue(Object object) {
        SmallSortedMap sink = MapEntry.this.owner;
        Object previous;

        // The owner's check runs before the swap, so if it throws, the entry keeps its old value.
        sink.checkMutable();
        previous = MapEntry.this.value;
        MapEntry.this.value = object;
        return previous;
    }

    @Override
    public String toString() {
        return MapEntry.this.key + "=" + MapEntry.this.value;
    }
}
