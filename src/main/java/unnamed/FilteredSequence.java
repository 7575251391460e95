package unnamed;

import java.util.Iterator;

/**
 * The values of a sequence that pass a predicate (Kotlin FilteringSequence). keep is the
 * predicate result that keeps a value, as an int: 0 keeps the values it rejects (filterNot), any
 * other value those it accepts (filter).
 */
public class FilteredSequence implements IteratorSequence {
    public final kotlin.sequences.Sequence sequence;
    public final int keep;
    public final kotlin.jvm.functions.Function1 predicate;

    public FilteredSequence(kotlin.sequences.Sequence sequence, int keep, kotlin.jvm.functions.Function1 predicate) {
        this.sequence = sequence;
        this.keep = keep;
        this.predicate = predicate;
    }

    @Override
    public Iterator iterator() {
        return new FilteredIterator(this);
    }
}
