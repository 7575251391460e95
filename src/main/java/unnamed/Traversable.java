package unnamed;

/**
 * A lazily computed sequence (Kotlin Sequence) under another name; OnceSequence is one. It
 * extends IteratorSequence and ValueSequence so that what asSequence returns can be used under those names.
 */
public interface Traversable extends IteratorSequence, ValueSequence {
}
