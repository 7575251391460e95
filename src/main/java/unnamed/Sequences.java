package unnamed;

import kotlin.sequences.SequencesKt;

/** Kotlin Sequence.asIterable: an Iterable whose iterator walks the sequence. */
public final class Sequences {

    public static Iterable asIterable(kotlin.sequences.Sequence sequence) {
        return SequencesKt.asIterable(sequence);
    }
}
