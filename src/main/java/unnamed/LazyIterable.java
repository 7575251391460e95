package unnamed;

/**
 * A lazily computed sequence (Kotlin Sequence); the same thing as LazySequence.
 */
public interface LazyIterable extends LazySequence {
}
