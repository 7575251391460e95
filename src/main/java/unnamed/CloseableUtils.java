package unnamed;

import java.io.Closeable;

/**
 * The closing step of Kotlin's use block for streams.
 */
public final class CloseableUtils {
    private CloseableUtils() {
    }

    /**
     * Closes resource (a null one is skipped). With a pending cause, a failure to close is added to
     * the cause's suppressed exceptions instead of being thrown.
     */
    public static void closeFinally(Closeable resource, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(resource, cause);
    }
}
