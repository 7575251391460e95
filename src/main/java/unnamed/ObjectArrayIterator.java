package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the elements of an array in order (Kotlin ArrayIterator). The kind is the one
 * callers pass (1, walking the array); removing is not supported.
 */
public final class ObjectArrayIterator implements Iterator {
    public final int kind;
    public final Object[] array;
    public int index;

    public ObjectArrayIterator(int kind, Object[] array) {
        this.kind = kind;
        this.array = array;
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.array.length;
    }

    @Override
    public final Object next() {
        if (this.index >= this.array.length) {
            throw new NoSuchElementException(String.valueOf(this.index));
        }
        return this.array[this.index++];
    }
}
