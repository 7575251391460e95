package unnamed;

import java.util.Iterator;

/**
 * Walks source, skipping every value whose key (keySelector) was seen before (Kotlin
 * distinctBy); keys need consistent equals and hashCode.
 */
public final class DistinctKeyIterator extends ForwardingIterator {
    public DistinctKeyIterator(Iterator source, kotlin.jvm.functions.Function1 keySelector) {
        super(kotlin.sequences.SequencesKt.distinctBy(kotlin.sequences.SequencesKt.asSequence(source), keySelector).iterator());
    }
}
