package unnamed;

/**
 * A lazily computed sequence (Kotlin Sequence); the same thing as LazySequence. It extends every
 * other sequence name, so the sequence classes implement this one.
 */
public interface IteratorSequence extends LazyIterable {
}
