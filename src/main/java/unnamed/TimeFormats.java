package unnamed;

/**
 * The shared timestamp formatter of note and follow-up summaries.
 */
public final class TimeFormats {
    public static final TimeFormatter shared = new TimeFormatter();

    private TimeFormats() {
    }

    public static String formatTimestamp(String timestamp) {
        return shared.format(timestamp);
    }
}
