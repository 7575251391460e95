package unnamed;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * A list that cannot be changed: add, set and remove throw UnsupportedOperationException.
 * isPartialView tells whether it is a view over part of a larger array.
 */
public abstract class ReadOnlyList extends AbstractList implements RandomAccess {

    public abstract boolean isPartialView();
}
