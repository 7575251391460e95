package unnamed;

/** Kotlin TransformingSequence under another name; the same thing as MappedSequence. */
public final class TransformingSequence extends MappedSequence {

    public TransformingSequence(kotlin.sequences.Sequence sequence, kotlin.jvm.functions.Function1 transform) {
        super(sequence, transform);
    }
}
