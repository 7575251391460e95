package unnamed;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Keeps the app's measurement events in memory on the device; nothing is sent anywhere. New events
 * wait in pending until flush moves them to events. Each list keeps at most MAX_EVENTS, dropping
 * the oldest first.
 */
public final class AnalyticsTracker extends BaseLogHandler {
    public static final int MAX_EVENTS = 500;

    public final ArrayList<Bundle> pending = new ArrayList<>();
    public final ArrayList<Bundle> events = new ArrayList<>();
    public final BundleContext context = new BundleContext();

    public AnalyticsTracker(AppMeasurementRuntime owner) {
        super(owner);
    }

    /** The extras that the next screen view takes (DelayedTask resets them after use). */
    public BundleContext bundleContext() {
        return this.context;
    }

    /**
     * Adds an event: name, origin and timestamp, and value as "params" when it is a Bundle or as
     * text in "value" otherwise (none when null). Nothing is recorded while the runtime's
     * collection is off.
     */
    public synchronized void recordEvent(long timestamp, Object value, String origin, String name) {
        if (!this.owner.collectionEnabled) {
            return;
        }
        Bundle event = new Bundle();
        event.putString("name", name);
        event.putString("origin", origin);
        event.putLong("timestamp", timestamp);
        if (value instanceof Bundle) {
            event.putBundle("params", (Bundle) value);
        } else if (value != null) {
            event.putString("value", String.valueOf(value));
        }
        if (this.pending.size() >= MAX_EVENTS) {
            this.pending.remove(0);
        }
        this.pending.add(event);
    }

    public synchronized void flush() {
        this.events.addAll(this.pending);
        this.pending.clear();
        while (this.events.size() > MAX_EVENTS) {
            this.events.remove(0);
        }
    }
}
