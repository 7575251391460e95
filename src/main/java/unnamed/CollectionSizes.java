package unnamed;

/**
 * The size of a collection, or 10 for another iterable: a capacity hint.
 */
public final class CollectionSizes {
    private CollectionSizes() {
    }

    /** Same as CollectionUtils.collectionSizeOrDefault. */
    public static int expectedSize(Iterable iterable) {
        return CollectionUtils.collectionSizeOrDefault(iterable);
    }
}
