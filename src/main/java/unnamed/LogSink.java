package unnamed;

/** One level of the measurement log: every call goes to its logger at this sink's priority. */
public final class LogSink {
    public final LogConfig logger;
    /** android.util.Log priority (2 verbose to 7 assert). */
    public final int priority;
    /** Whether warnings and errors from this sink are also kept as the sampled persisted entry. */
    public final boolean persisted;

    public LogSink(LogConfig logger, int priority, boolean persisted) {
        this.logger = logger;
        this.priority = priority;
        this.persisted = persisted;
    }

    public void log(String message) {
        this.logger.log(this.priority, this.persisted, message, null, null, null);
    }

    public void logWithDetail(Object detail, String message) {
        this.logger.log(this.priority, this.persisted, message, detail, null, null);
    }

    public void logWithDetails(String message, Object first, Object second) {
        this.logger.log(this.priority, this.persisted, message, first, second, null);
    }
}
