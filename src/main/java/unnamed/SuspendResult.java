package unnamed;

/**
 * A Kotlin Result value seen by a suspend lambda: either the plain value or a Failure. Failure
 * is the failed kind.
 */
public interface SuspendResult {
}
