package unnamed;

import java.util.Iterator;
import java.util.List;

/** Kotlin sequence helpers under other names; each calls KotlinUtils. */
public final class SequenceHelpers {

    /** asSequence: the iterator's values as a sequence that can be walked once. */
    public static OnceSequence P(Iterator iterator) {
        return KotlinUtils.asSequence(iterator);
    }

    /** toList: all values of the sequence, in order. */
    public static List R(kotlin.sequences.Sequence sequence) {
        return KotlinUtils.toList(sequence);
    }
}
