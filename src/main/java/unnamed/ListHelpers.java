package unnamed;

import java.util.List;

/**
 * Builds a read-only list of one element (Kotlin listOf).
 */
public final class ListHelpers {
    private ListHelpers() {
    }

    /** Same as ArrayUtils.listOf(element). */
    public static List listOf(Object element) {
        return ArrayUtils.listOf(element);
    }
}
