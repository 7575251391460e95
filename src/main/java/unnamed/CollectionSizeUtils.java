package unnamed;

/**
 * Name some callers use for CollectionUtils (sizeHint, capacityFor).
 */
public final class CollectionSizeUtils extends CollectionUtils {
    private CollectionSizeUtils() {
    }
}
