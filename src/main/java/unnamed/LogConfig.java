package unnamed;

import android.util.Log;

/**
 * The measurement logger. Messages go to logcat under logTag when that priority is loggable;
 * warnings and errors from persisted sinks are also handed to the worker as a ConfigLogTask, which
 * keeps one sampled entry in the app's preferences. Nothing leaves the device.
 */
public class LogConfig {
    public final AppMeasurementRuntime container;
    /** '\0' until ConfigLogTask works it out: 'C' in the main process, 'c' elsewhere. */
    public char processMarker;
    /** Version written into persisted entries; negative means unset. */
    public long logVersion = -1L;
    public final LogSink errors;
    public final LogSink info;
    public final LogSink timing;
    public final LogSink upload;

    public LogConfig(AppMeasurementRuntime container) {
        this.container = container;
        this.errors = new LogSink(this, Log.ERROR, true);
        this.info = new LogSink(this, Log.INFO, false);
        this.timing = new LogSink(this, Log.VERBOSE, false);
        this.upload = new LogSink(this, Log.DEBUG, false);
    }

    public String logTag() {
        return "Measurement";
    }

    public final void log(int priority, boolean persisted, String message, Object first, Object second, Object third) {
        String tag = logTag();
        if (Log.isLoggable(tag, priority)) {
            Log.println(priority, tag, formatMessage(false, message, first, second, third));
        }
        TaskQueue queue = this.container.taskQueue;
        if (persisted && priority >= Log.WARN && queue != null) {
            queue.post(new ConfigLogTask(this, priority, message, first, second, third));
        }
    }

    /**
     * The message, then ": " and the non-null values separated by ", ". For a persisted entry only
     * numbers and booleans are written as they are; any other value is replaced by its class's
     * simple name, so no text from the app is stored.
     */
    public static String formatMessage(boolean persisted, String message, Object first, Object second, Object third) {
        StringBuilder builder = new StringBuilder(message == null ? "" : message);
        String separator = builder.length() == 0 ? "" : ": ";
        for (Object value : new Object[]{first, second, third}) {
            if (value == null) {
                continue;
            }
            builder.append(separator);
            if (!persisted || value instanceof Number || value instanceof Boolean) {
                builder.append(value);
            } else {
                builder.append(value.getClass().getSimpleName());
            }
            separator = ", ";
        }
        return builder.toString();
    }
}
