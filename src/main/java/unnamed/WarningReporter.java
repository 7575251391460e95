package unnamed;

/**
 * Refuses an input the user has to change: throws IllegalArgumentException with the message.
 */
public final class WarningReporter {
    private WarningReporter() {
    }

    public static void logWarn(String message) {
        ArgumentErrors.throwIllegalArgumentMessage(message);
    }
}
