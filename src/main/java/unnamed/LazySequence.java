package unnamed;

/**
 * A lazily computed sequence of values (Kotlin Sequence): iterator() walks it. Being a kotlin
 * Sequence, it can be handed to kotlin-stdlib. LazyIterable and IteratorSequence are the same
 * thing under other names; each extends the one before, so a sequence that implements
 * IteratorSequence can be used under every name.
 */
public interface LazySequence extends ItemSource, kotlin.sequences.Sequence {
}
