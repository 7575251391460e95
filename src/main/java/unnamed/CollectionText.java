package unnamed;

/**
 * Name some callers use for CollectionsKt (joinToString).
 */
public final class CollectionText extends CollectionsKt {
    private CollectionText() {
    }
}
