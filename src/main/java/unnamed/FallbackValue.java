package unnamed;

/**
 * The fallback value of a PrimaryFallbackHolder.
 */
public interface FallbackValue {
}
