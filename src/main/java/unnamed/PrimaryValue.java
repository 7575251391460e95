package unnamed;

/**
 * The primary value of a PrimaryFallbackHolder.
 */
public interface PrimaryValue {
}
