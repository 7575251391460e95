package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The analytics choice and the events logged under it. Both stay on this device, in the private
 * preferences "analytics-consent": nothing is sent anywhere. Events are kept only while consent
 * is given, at most 200 of them (the oldest are dropped first), and withdrawing consent deletes
 * them.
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
    }

    /**
     * Stores the choice in consent's "enabled" (only Boolean.TRUE grants it) and returns the
     * status. Withdrawing deletes the events kept so far.
     */
    public synchronized Map setConsent(Context context, Map consent) {
        boolean enabled = Boolean.TRUE.equals(consent.get("enabled"));
        SharedPreferences.Editor editor = preferences(context).edit()
                .putBoolean("enabled", enabled)
                .putLong("updatedAt", System.currentTimeMillis());
        if (!enabled) {
            editor.remove("events");
        }
        editor.commit();
        this.collecting = enabled;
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
     * Keeps the event {name, parameters} with its time when consent is given and returns true;
     * without consent nothing is kept and false is returned. The name must be 1 to 40 letters,
     * digits or underscores, starting with a letter.
     */
    public synchronized Boolean logEvent(Context context, Map event) {
        Object name = event.get("name");
        if (!(name instanceof String) || !((String) name).matches("[A-Za-z][A-Za-z0-9_]{0,39}")) {
            throw new IllegalArgumentException("Invalid analytics event.");
        }
        if (!this.collecting) {
            return Boolean.FALSE;
        }
        SharedPreferences preferences = preferences(context);
        Object parameters = event.get("parameters");
        JSONArray events = events(preferences);
        try {
            events.put(new JSONObject()
                    .put("name", name)
                    .put("parameters", parameters instanceof Map ? new JSONObject((Map) parameters) : new JSONObject())
                    .put("time", System.currentTimeMillis()));
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException("Invalid analytics event.");
        }
        JSONArray kept = new JSONArray();
        for (int i = Math.max(0, events.length() - 200); i < events.length(); i++) {
            kept.put(events.opt(i));
        }
        preferences.edit().putString("events", kept.toString()).apply();
        return Boolean.TRUE;
    }

    /** Forgets the choice and the kept events, as a device reset needs. */
    public synchronized void clear(Context context) {
        preferences(context).edit().clear().commit();
        this.collecting = false;
    }

    private static JSONArray events(SharedPreferences preferences) {
        try {
            return new JSONArray(preferences.getString("events", "[]"));
        } catch (org.json.JSONException e) {
            return new JSONArray();
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("analytics-consent", Context.MODE_PRIVATE);
    }
}
