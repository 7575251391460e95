package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The measurement preferences of the app (private file "measurement_prefs"), opened on first use.
 * entry is the sampled log entry kept in them; initialized is set by the runtime once it is built.
 */
public final class PersistedConfig {
    public final AppMeasurementRuntime container;
    public final ConfigEntry entry;
    public volatile boolean initialized;
    public SharedPreferences preferences;

    public PersistedConfig(AppMeasurementRuntime container) {
        this.container = container;
        this.entry = new ConfigEntry(this, "log_sample");
    }

    public synchronized void ensureReady() {
        if (this.preferences == null) {
            this.preferences = this.container.appContext.getSharedPreferences("measurement_prefs", Context.MODE_PRIVATE);
        }
    }

    public SharedPreferences getPreferences() {
        ensureReady();
        return this.preferences;
    }
}
