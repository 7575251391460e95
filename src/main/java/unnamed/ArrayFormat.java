package unnamed;

/**
 * Name some callers use for Hex (joinToString over bytes).
 */
public final class ArrayFormat extends Hex {
    private ArrayFormat() {
    }
}
