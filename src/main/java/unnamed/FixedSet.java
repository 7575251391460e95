package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * A set that cannot be changed: add and remove throw UnsupportedOperationException. Subclasses
 * give its elements as a list, copy them into an array and iterate them read-only.
 */
public abstract class FixedSet extends AbstractSet {

    public abstract FixedList asList();

    /** Copies the elements into array from index 0 and returns how many were copied. */
    public abstract int copyInto(Object[] array);

    public abstract boolean isPartialView();

    public abstract ReadOnlyIterator readIterator();

    @Override
    public final Iterator iterator() {
        return readIterator();
    }
}
