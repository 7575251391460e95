package unnamed;

/**
 * Engagement time of the current session. Coming to the foreground starts the clock; going to the
 * background records the time since then as a "user_engagement" event in tracker.
 */
public final class SessionState {
    public final AnalyticsTracker tracker;
    /** Timestamp of the last move to the foreground, 0 while in the background. */
    public long foregroundSince;

    public SessionState(AnalyticsTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * foreground true starts the clock at timestamp. false stops it and records the engaged
     * milliseconds; with nothing engaged, the event is recorded only when force is set.
     */
    public synchronized void record(boolean foreground, boolean force, long timestamp) {
        if (foreground) {
            this.foregroundSince = timestamp;
            return;
        }
        long engaged = this.foregroundSince > 0L ? Math.max(0L, timestamp - this.foregroundSince) : 0L;
        this.foregroundSince = 0L;
        if (engaged > 0L || force) {
            this.tracker.recordEvent(System.currentTimeMillis(), engaged, "auto", "user_engagement");
        }
    }
}
