package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map field of a message, in insertion order. Once immutable it refuses changes; copy() gives a
 * mutable copy. EMPTY is the empty, immutable starting value.
 */
public final class FieldMap extends LinkedHashMap {
    public static final FieldMap EMPTY = new FieldMap();
    public boolean mutable;

    static {
        EMPTY.mutable = false;
    }

    public FieldMap() {
        this.mutable = true;
    }

    public FieldMap(Map source) {
        super(source);
        this.mutable = true;
    }

    public final FieldMap copy() {
        return new FieldMap(this);
    }

    public final void ensureMutable() {
        if (!this.mutable) {
            throw new UnsupportedOperationException();
        }
    }

    public final void makeImmutable() {
        this.mutable = false;
    }

    @Override
    public final Object put(Object key, Object value) {
        ensureMutable();
        return super.put(key, value);
    }

    @Override
    public final void putAll(Map map) {
        ensureMutable();
        super.putAll(map);
    }

    @Override
    public final Object remove(Object key) {
        ensureMutable();
        return super.remove(key);
    }

    @Override
    public final void clear() {
        ensureMutable();
        super.clear();
    }
}
