package unnamed;

import java.util.AbstractList;

/**
 * A read-only list view over an array (Kotlin ArrayAsCollection), e.g. to copy it into an
 * ArrayList. isVarargs is 1 when the array came from a varargs call, 0 otherwise.
 */
public final class ArrayView extends AbstractList {
    public final int isVarargs;
    public final Object[] values;

    public ArrayView(int isVarargs, Object[] values) {
        this.isVarargs = isVarargs;
        this.values = values;
    }

    @Override
    public final int size() {
        return values.length;
    }

    @Override
    public final Object get(int index) {
        return values[index];
    }
}
