package unnamed;

/**
 * Formats ISO-8601 timestamps for summaries the way the caller card shows them
 * (CallerCardController.formatTime).
 */
public final class TimeFormatter {
    public final String format(String timestamp) {
        return CallerCardController.formatTime(timestamp);
    }
}
