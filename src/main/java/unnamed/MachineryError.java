package unnamed;

/**
 * A fault inside the coroutine machinery itself (CoroutinesInternalError), as opposed to a failure
 * of the code a coroutine runs.
 */
public final class MachineryError extends Error {
    public MachineryError(String message, Throwable cause) {
        super(message, cause);
    }
}
