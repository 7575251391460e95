package unnamed;

import java.util.Iterator;

/**
 * Walks the ints of a range (Kotlin IntProgressionIterator). Callers read whether a value is left
 * from a field, under the names hasNext, hasMore or g; all three are kept equal.
 */
public class IntRangeIterator implements Iterator {
    public boolean hasNext;
    public boolean hasMore;
    public boolean g;
    private final kotlin.collections.IntIterator values;

    public IntRangeIterator(int first, int last, int step) {
        this.values = kotlin.ranges.IntProgression.Companion.fromClosedRange(first, last, step).iterator();
        update();
    }

    private void update() {
        boolean left = values.hasNext();
        hasNext = left;
        hasMore = left;
        g = left;
    }

    /** The next int; throws NoSuchElementException after the last. */
    public final int nextInt() {
        int value = values.nextInt();
        update();
        return value;
    }

    @Override
    public final boolean hasNext() {
        return hasNext;
    }

    @Override
    public final Object next() {
        return nextInt();
    }
}
