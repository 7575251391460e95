package unnamed;

/** Kotlin sequence helpers: asSequence and toSet (KotlinUtils), and plus. */
public final class SequenceUtils extends KotlinUtils {

    private SequenceUtils() {
    }

    /** The values of first, then those of second. */
    public static JoinedSequence plus(kotlin.sequences.Sequence first, kotlin.sequences.Sequence second) {
        return new JoinedSequence(first, second);
    }
}
