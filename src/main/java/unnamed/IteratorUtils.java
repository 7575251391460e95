package unnamed;

/**
 * Name a caller uses for KotlinUtils (asSequence).
 */
public final class IteratorUtils extends KotlinUtils {
    private IteratorUtils() {
    }
}
