package unnamed;

import java.util.AbstractCollection;
import java.util.Comparator;

/** A read-only collection kept in the order of comparator. */
public abstract class OrderedCollection extends AbstractCollection {
    public final Comparator comparator;

    public OrderedCollection(Comparator comparator) {
        this.comparator = comparator;
    }
}
