package unnamed;

import java.util.Set;

/**
 * Holds the shared read-only empty set (Kotlin EmptySet).
 */
public final class EmptyElementSet {
    public static final Set INSTANCE = kotlin.collections.SetsKt.emptySet();

    private EmptyElementSet() {
    }
}
