package unnamed;

/**
 * A plain object that code synchronizes on to guard shared state (a Kotlin Any() lock).
 */
public final class LockObject {
}
