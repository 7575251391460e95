package unnamed;

/**
 * The closing step of Kotlin's use block.
 */
public final class AutoCloseables {
    private AutoCloseables() {
    }

    /**
     * Closes resource (a null one is skipped). With a pending cause, a failure to close is added to
     * the cause's suppressed exceptions instead of being thrown.
     */
    public static void closeFinally(AutoCloseable resource, Throwable cause) {
        kotlin.jdk7.AutoCloseableKt.closeFinally(resource, cause);
    }
}
