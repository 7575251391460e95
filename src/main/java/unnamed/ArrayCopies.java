package unnamed;

/**
 * Name some callers use for Hex (copyOfRange over bytes).
 */
public final class ArrayCopies extends Hex {
    private ArrayCopies() {
    }
}
