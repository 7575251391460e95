package unnamed;

import java.util.Iterator;

/**
 * seed(), then next(previous) for each following value, until a value is null (Kotlin
 * GeneratorSequence), e.g. an exception and its chain of causes. Each walk calls seed again. kind is the merged-class number
 * callers pass; 2, the only one, is this generator.
 */
public final class GeneratedSequence implements IteratorSequence {
    public final kotlin.jvm.functions.Function0 seed;
    public final int kind;
    public final kotlin.jvm.functions.Function1 next;

    public GeneratedSequence(kotlin.jvm.functions.Function0 seed, int kind, kotlin.jvm.functions.Function1 next) {
        this.seed = seed;
        this.kind = kind;
        this.next = next;
    }

    @Override
    public final Iterator iterator() {
        return kotlin.sequences.SequencesKt.generateSequence((Object) seed.invoke(), next).iterator();
    }
}
