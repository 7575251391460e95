package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Kotlin sequence helpers.
 */
public class KotlinUtils {
    protected KotlinUtils() {
    }

    /** The iterator's values as a sequence that can be walked only once (Kotlin asSequence). */
    public static OnceSequence asSequence(Iterator iterator) {
        return new OnceSequence(new IterableAdapter(1, iterator));
    }

    /** All values of the sequence, in order. */
    public static List toList(kotlin.sequences.Sequence sequence) {
        return kotlin.sequences.SequencesKt.toList(sequence);
    }

    /** The values of the sequence without repeats, in order. */
    public static Set toSet(kotlin.sequences.Sequence sequence) {
        return kotlin.sequences.SequencesKt.toSet(sequence);
    }
}
