package unnamed;

/**
 * Name some callers use for CollectionUtils (setOf, toList).
 */
public final class CollectionHelpers extends CollectionUtils {
    private CollectionHelpers() {
    }
}
