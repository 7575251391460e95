package unnamed;

/**
 * Name some callers use for CollectionsKt (joinToString).
 */
public final class CollectionsExt extends CollectionsKt {
    private CollectionsExt() {
    }
}
