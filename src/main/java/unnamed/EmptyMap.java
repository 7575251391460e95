package unnamed;

import java.util.Map;

/**
 * Holds the shared read-only empty map (Kotlin EmptyMap).
 */
public class EmptyMap {
    public static final Map INSTANCE = kotlin.collections.MapsKt.emptyMap();

    protected EmptyMap() {
    }
}
