package unnamed;

/**
 * Ints from first to last, both included (Kotlin IntRange); a name some callers use for the same
 * range as IntStepRange with step 1.
 */
public class IntRange extends IntStepRange {
    public IntRange(int first, int last) {
        super(first, last, 1);
    }
}
