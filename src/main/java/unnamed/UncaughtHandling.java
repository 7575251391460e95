package unnamed;

/**
 * Reports an exception that no coroutine could take (handleCoroutineException).
 */
public final class UncaughtHandling {
    private UncaughtHandling() {
    }

    /**
     * Hands exception to the uncaught-exception handler of the running thread, as a crash of that
     * thread would; no context of this machinery holds a handler of its own.
     */
    public static void handle(JobOwner context, Throwable exception) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }
}
