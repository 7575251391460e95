package unnamed;

import com.google.common.collect.Ordering;

/** The natural order of Comparable values (Guava Ordering.natural()). */
public final class NaturalOrdering {
    public static final Ordering INSTANCE = Ordering.natural();
}
