package unnamed;

/**
 * The size of a collection, or 10 for another iterable: a capacity hint.
 */
public final class IterableSize {
    private IterableSize() {
    }

    /** Same as CollectionUtils.collectionSizeOrDefault. */
    public static int of(Iterable iterable) {
        return CollectionUtils.collectionSizeOrDefault(iterable);
    }
}
