package unnamed;

/**
 * Ints from first to last, both included (Kotlin IntRange); a name some callers use for the same
 * range as IntStepRange with step 1.
 */
public class IndexRange extends IntRange {
    public IndexRange(int first, int last) {
        super(first, last);
    }
}
