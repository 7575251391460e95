package unnamed;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * On-disk heartbeat storage of one app instance: a preferences data store (holder) named after it.
 * Each user agent has a set of days ("yyyy-MM-dd", UTC) stored under its own key; COUNT_KEY holds
 * how many days are stored and LAST_DAY_KEY the last day recorded. Callers lock the store around
 * each read or edit.
 */
public final class HeartbeatStore implements DailyCounter, AccountBindingStore {
    public static final StoredPreferenceKey COUNT_KEY = new StoredPreferenceKey("heartbeat-count");
    public static final StoredPreferenceKey LAST_DAY_KEY = new StoredPreferenceKey("heartbeat-last-day");

    public final DataStoreHolder holder;

    public HeartbeatStore(Context context, String name) {
        this.holder = new DataStoreHolder(context, name);
    }

    public static String dayKey(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** The key of the user agent whose set holds day, or null when none does. */
    public static StoredPreferenceKey findBindingKey(DataStorePreferences preferences, String day) {
        for (Map.Entry entry : (Set<Map.Entry>) preferences.a().entrySet()) {
            if (entry.getValue() instanceof Set && ((Set) entry.getValue()).contains(day)) {
                return (StoredPreferenceKey) entry.getKey();
            }
        }
        return null;
    }

    /** One HeartbeatResult per user agent with at least one stored day, with its days. */
    public ArrayList loadHeartbeats() {
        ArrayList results = new ArrayList();
        FrameHandler reader = new FrameHandler() {
            @Override
            public Object invoke(Object preferences) {
                for (Map.Entry entry : (Set<Map.Entry>) ((MutablePreferences) preferences).toMap().entrySet()) {
                    if (entry.getValue() instanceof Set && !((Set) entry.getValue()).isEmpty()) {
                        results.add(new HeartbeatResult(((PreferenceKey) entry.getKey()).name, new ArrayList((Set) entry.getValue())));
                    }
                }
                return null;
            }
        };
        AudioState.runBlocking(new StoreOperation(this.holder, reader, null, 6));
        return results;
    }
}
