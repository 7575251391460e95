package unnamed;

import java.util.UUID;

/**
 * Ids that tie the log lines of one sign-in session together.
 */
public final class SessionIds {
    private SessionIds() {
    }

    /** A new random id. */
    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
