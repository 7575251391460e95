package unnamed;

import java.util.Iterator;

import kotlin.sequences.SequencesKt;

/** The sequence with no values (Kotlin EmptySequence); taking from it gives itself. */
public final class NoElementsSequence implements LazyIterable, LimitableSequence {
    public static final NoElementsSequence INSTANCE = new NoElementsSequence();

    private NoElementsSequence() {
    }

    @Override
    public final Iterator iterator() {
        return SequencesKt.emptySequence().iterator();
    }

    @Override
    public final LazyIterable take(int count) {
        return this;
    }
}
