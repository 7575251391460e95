package unnamed;

/** Kotlin collectionSizeOrDefault(10) under another name: a capacity hint. */
public final class CollectionSizeHint {

    public static int P(Iterable elements) {
        return unnamed.CollectionsKt.collectionSizeOrDefault(elements);
    }
}
