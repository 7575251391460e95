package unnamed;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * The values of an Enumeration as a sequence; it can be walked once, like the enumeration.
 */
public final class EnumerationSequence implements IteratorSequence {
    public final Enumeration enumeration;

    public EnumerationSequence(Enumeration enumeration) {
        this.enumeration = enumeration;
    }

    @Override
    public final Iterator iterator() {
        return kotlin.collections.CollectionsKt.iterator(enumeration);
    }
}
