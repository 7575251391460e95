package unnamed;

/**
 * Name some callers use for ListUtils (take, sortedWith, joinToString, sizeOrDefault).
 */
public final class IterableUtils extends ListUtils {
    private IterableUtils() {
    }
}
