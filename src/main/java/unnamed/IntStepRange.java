package unnamed;

import java.util.Iterator;

/**
 * Ints from first toward last by step (Kotlin IntProgression); last is the last value actually
 * reached, e.g. (0, 9, 2) gives 0, 2, 4, 6, 8 and last 8. The iterator is a RangeIterator, the
 * last of the int iterator names, so it can be cast to any of them.
 */
public class IntStepRange implements Iterable {
    public final int first;
    public final int last;
    public final int step;

    public IntStepRange(int first, int last, int step) {
        kotlin.ranges.IntProgression progression = kotlin.ranges.IntProgression.Companion.fromClosedRange(first, last, step);
        this.first = progression.getFirst();
        this.last = progression.getLast();
        this.step = step;
    }

    /** True when there is no value to walk. */
    public final boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }

    @Override
    public Iterator iterator() {
        return new RangeIterator(first, last, step);
    }

    @Override
    public final String toString() {
        return step > 0 ? first + ".." + last + " step " + step : first + " downTo " + last + " step " + -step;
    }
}
