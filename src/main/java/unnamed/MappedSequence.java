package unnamed;

import java.util.Iterator;

import kotlin.sequences.SequencesKt;

/** The values of a sequence passed through transform, computed as they are walked (Kotlin TransformingSequence). */
public class MappedSequence implements LazyIterable {
    public final kotlin.sequences.Sequence sequence;
    public final kotlin.jvm.functions.Function1 transform;

    public MappedSequence(kotlin.sequences.Sequence sequence, kotlin.jvm.functions.Function1 transform) {
        this.sequence = sequence;
        this.transform = transform;
    }

    @Override
    public final Iterator iterator() {
        return SequencesKt.map(this.sequence, this.transform).iterator();
    }
}
