package unnamed;

/** Kotlin Sequence under another name; the same thing as LazySequence. */
public interface ValueSequence extends LazySequence {
}
