package unnamed;

import java.util.Objects;

/**
 * Argument checks that fail at once with the caller's message.
 */
public final class ArgumentChecks {
    private ArgumentChecks() {
    }

    /** Returns reference, or throws NullPointerException with message when it is null. */
    public static Object checkNotNull(Object reference, String message) {
        return Objects.requireNonNull(reference, message);
    }
}
