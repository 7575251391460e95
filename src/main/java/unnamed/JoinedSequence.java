/*
 * Sequence of every value of first followed by every value of second; each iterator call builds a
 * fresh Kotlin plus sequence over the two.
 */
package unnamed;

import java.util.Iterator;

/**
 * The values of first, then those of second (Kotlin Sequence.plus).
 */
public final class JoinedSequence implements IteratorSequence {
    public final kotlin.sequences.Sequence first;
    public final kotlin.sequences.Sequence second;

    public JoinedSequence(kotlin.sequences.Sequence first, kotlin.sequences.Sequence second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final Iterator iterator() {
        return kotlin.sequences.SequencesKt.plus(first, second).iterator();
    }
}
