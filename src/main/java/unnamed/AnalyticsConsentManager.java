package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.json.JSONObject;

/**
 * The analytics choice, kept in the private preferences "analytics-consent", and the events
 * logged under it, which go to the measurement runtime's tracker (on this device only: nothing is
 * sent anywhere). The runtime's collection is switched on and off with the choice.
 */
public final class AnalyticsConsentManager {
    public static final AnalyticsConsentManager INSTANCE = new AnalyticsConsentManager();
    public static final AnalyticsConsentManager instance = INSTANCE;

    /** Whether events are collected now; set from the stored choice. */
    public volatile boolean collecting;

    private AnalyticsConsentManager() {
    }

    /** Applies the stored choice at app start: collection runs only with consent. */
    public synchronized void enableCollection(Context context) {
        this.collecting = preferences(context).getBoolean("enabled", false);
        AppMeasurementRuntime.getInstance(context).collectionEnabled = this.collecting;
    }

    /**
     * Stores the choice in consent's "enabled" (only Boolean.TRUE grants it) and returns the
     * status.
     */
    public synchronized Map setConsent(Context context, Map consent) {
        boolean enabled = Boolean.TRUE.equals(consent.get("enabled"));
        SharedPreferences.Editor editor = preferences(context).edit()
                .putBoolean("enabled", enabled)
                .putLong("updatedAt", System.currentTimeMillis());
        editor.commit();
        this.collecting = enabled;
        AppMeasurementRuntime.getInstance(context).collectionEnabled = enabled;
        return status(context);
    }

    /** {enabled, updatedAt (null before any choice)}. */
    public synchronized Map status(Context context) {
        SharedPreferences preferences = preferences(context);
        long updatedAt = preferences.getLong("updatedAt", 0L);
        return MapUtils.mapOf(
                new Pair("enabled", preferences.getBoolean("enabled", false)),
                new Pair("updatedAt", updatedAt > 0L ? Long.valueOf(updatedAt) : null));
    }

    /**
     * Records the event name, with its parameters as JSON text, on the runtime's tracker when
     * consent is given and returns true; without consent nothing is recorded and false is
     * returned. The name must be 1 to 40 letters, digits or underscores, starting with a letter.
     */
    public synchronized Boolean logEvent(Context context, Map event) {
        Object name = event.get("name");
        if (!(name instanceof String) || !((String) name).matches("[A-Za-z][A-Za-z0-9_]{0,39}")) {
            throw new IllegalArgumentException("Invalid analytics event.");
        }
        if (!this.collecting) {
            return Boolean.FALSE;
        }
        Object parameters = event.get("parameters");
        AppMeasurementRuntime.getInstance(context).tracker.recordEvent(System.currentTimeMillis(),
                parameters instanceof Map ? new JSONObject((Map) parameters) : null, "app",
                (String) name);
        return Boolean.TRUE;
    }

    /** Forgets the choice and switches collection off, as a device reset needs. */
    public synchronized void clear(Context context) {
        preferences(context).edit().clear().commit();
        this.collecting = false;
        AppMeasurementRuntime.getInstance(context).collectionEnabled = false;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("analytics-consent", Context.MODE_PRIVATE);
    }
}
