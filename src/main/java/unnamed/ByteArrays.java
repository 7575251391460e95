package unnamed;

/**
 * Name some callers use for Hex (joinToString over bytes).
 */
public final class ByteArrays extends Hex {
    private ByteArrays() {
    }
}
