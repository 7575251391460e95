package unnamed;

/** Kotlin TransformingSequence under its obfuscated name; the same thing as MappedSequence. */
public final class nk0 extends MappedSequence {

    public nk0(kotlin.sequences.Sequence sequence, kotlin.jvm.functions.Function1 transform) {
        super(sequence, transform);
    }
}
