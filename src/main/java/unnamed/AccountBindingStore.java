package unnamed;

/**
 * The heartbeat store's keys as the recording step (MultiActionTask) reads them: the day count,
 * the last day recorded, and the user agent whose set holds a day (see {@link HeartbeatStore}).
 */
public interface AccountBindingStore {
    StoredPreferenceKey accountCountKey = HeartbeatStore.COUNT_KEY;
    StoredPreferenceKey lastAccountKey = HeartbeatStore.LAST_DAY_KEY;

    static StoredPreferenceKey findBindingKey(DataStorePreferences preferences, String day) {
        return HeartbeatStore.findBindingKey(preferences, day);
    }
}
