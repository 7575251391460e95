package unnamed;

/**
 * Name some callers use for Equality (areEqual).
 */
public final class EqualityUtils extends Equality {
    private EqualityUtils() {
    }
}
