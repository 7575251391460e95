package unnamed;

/** Kotlin Sequence under its obfuscated name; the same thing as LazySequence. */
public interface ValueSequence extends LazySequence {
}
