/*
 * Mutable holder pairing a primary value with a fallback value.
 */
package unnamed;

public final class PrimaryFallbackHolder {
    public PrimaryValue primary;
    public FallbackValue fallback;
}
