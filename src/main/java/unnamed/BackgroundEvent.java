package unnamed;

/** Target of TaskRunnable kind 12: the app went to the background at timestampMillis. */
public final class BackgroundEvent {
    public final LogErrorHandler logErrors;
    public final long timestampMillis;
    /** Timestamp for the session clock ({@link SessionState#record}). */
    public final long sessionTimestamp;

    public BackgroundEvent(LogErrorHandler logErrors, long timestampMillis, long sessionTimestamp) {
        this.logErrors = logErrors;
        this.timestampMillis = timestampMillis;
        this.sessionTimestamp = sessionTimestamp;
    }
}
