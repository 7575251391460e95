package unnamed;

/**
 * Two-argument function under the name some coroutine helpers use; the same thing as Function2.
 */
public interface BinaryFunction extends Function2 {
}
