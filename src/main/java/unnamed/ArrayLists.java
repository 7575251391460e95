package unnamed;

import java.util.List;

/**
 * Builds a read-only list (Kotlin listOf).
 */
public final class ArrayLists {
    private ArrayLists() {
    }

    /** Same as ArrayUtils.listOf. */
    public static List listOf(Object[] elements) {
        return ArrayUtils.listOf(elements);
    }
}
