package unnamed;

/**
 * Name a caller uses for CollectionUtils (sizeOf).
 */
public final class CollectionUtilsKt extends CollectionUtils {
    private CollectionUtilsKt() {
    }
}
