package unnamed;

import java.util.Arrays;

/** A read-only list over an array that nothing else writes. */
public class FixedList extends ReadOnlyList {
    public final Object[] elements;

    public FixedList(Object[] elements) {
        this.elements = elements;
    }

    /** The first length elements as a list; the array is shared when it holds exactly length. */
    public static FixedList ofArray(int length, Object[] elements) {
        return new FixedList(length == elements.length ? elements : Arrays.copyOf(elements, length));
    }

    @Override
    public final Object get(int index) {
        return this.elements[index];
    }

    @Override
    public final int size() {
        return this.elements.length;
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }
}
