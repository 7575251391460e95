package unnamed;

/** A sequence that can shorten itself without wrapping (Kotlin DropTakeSequence); the same thing as LimitableSequence. */
public interface Truncatable extends LimitableSequence {
}
