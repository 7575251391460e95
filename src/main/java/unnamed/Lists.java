package unnamed;

import java.util.List;

/**
 * Builds a read-only list (Kotlin listOf).
 */
public final class Lists {
    private Lists() {
    }

    /** Same as ArrayUtils.listOf. */
    public static List of(Object[] elements) {
        return ArrayUtils.listOf(elements);
    }
}
