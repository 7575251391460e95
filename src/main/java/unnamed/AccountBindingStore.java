package unnamed;

/**
 * The heartbeat store's keys as the recording step (MultiActionTask) reads them: the day count,
 * the last day recorded, and the user agent whose set holds a day (see {@link HeartbeatStore}).
 */
public interface AccountBindingStore {
    g90 accountCountKey = HeartbeatStore.COUNT_KEY;
    g90 lastAccountKey = HeartbeatStore.LAST_DAY_KEY;

    static g90 findBindingKey(DataStorePreferences preferences, String day) {
        return HeartbeatStore.findBindingKey(preferences, day);
    }
}
