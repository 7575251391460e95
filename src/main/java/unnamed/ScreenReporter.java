package unnamed;

import android.os.Bundle;

/**
 * Reports screen views of the measurement runtime: each change is kept as currentScreen and, when
 * asked, recorded on the runtime's tracker (on the device only) as a screen_view event.
 */
public final class ScreenReporter {
    public final AppMeasurementRuntime runtime;
    public ScreenCallback currentScreen;

    public ScreenReporter(AppMeasurementRuntime runtime) {
        this.runtime = runtime;
    }

    /**
     * Makes current the current screen. With logEvent, records a screen_view event at time with
     * params plus screen_name, screen_class and screen_id of current and, when there was one, the
     * same of previous under previous_screen_name, previous_screen_class and previous_screen_id.
     */
    public final synchronized void reportScreenChange(ScreenCallback previous, ScreenCallback current, long time, boolean logEvent, Bundle params) {
        this.currentScreen = current;
        if (!logEvent) {
            return;
        }
        Bundle event = params != null ? new Bundle(params) : new Bundle();
        if (current != null) {
            event.putString("screen_name", current.screenName);
            event.putString("screen_class", current.screenClass);
            event.putLong("screen_id", current.screenId);
        }
        if (previous != null) {
            event.putString("previous_screen_name", previous.screenName);
            event.putString("previous_screen_class", previous.screenClass);
            event.putLong("previous_screen_id", previous.screenId);
        }
        this.runtime.tracker.recordEvent(time, event, "auto", "screen_view");
    }
}
