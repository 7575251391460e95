package unnamed;

import java.util.Collection;

/** A read-only copy of a collection; all its behaviour is FixedList's. */
public final class FrozenList extends FixedList {

    public FrozenList(Object[] elements) {
        super(elements);
    }

    /** A copy of collection in its iteration order; a null element throws NullPointerException. */
    public static FrozenList copyOf(Collection collection) {
        Object[] elements = collection.toArray();
        return new FrozenList(Equality.checkElementsNotNull(elements.length, elements));
    }
}
