package unnamed;

import java.util.Iterator;

/**
 * Walks source, skipping every value whose key (keySelector) was seen before (Kotlin
 * distinctBy); keys need consistent equals and hashCode.
 */
public final class DistinctKeyIterator implements Iterator {
    private final Iterator values;

    public DistinctKeyIterator(Iterator source, kotlin.jvm.functions.Function1 keySelector) {
        this.values = kotlin.sequences.SequencesKt.distinctBy(kotlin.sequences.SequencesKt.asSequence(source), keySelector).iterator();
    }

    @Override
    public final boolean hasNext() {
        return values.hasNext();
    }

    @Override
    public final Object next() {
        return values.next();
    }
}
