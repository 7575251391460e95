package unnamed;

/** The heartbeat store's day counter: countKey holds how many days are stored (see {@link HeartbeatStore}). */
public interface DailyCounter {
    PreferenceKey countKey = HeartbeatStore.COUNT_KEY;

    static String dayKey(long millis) {
        return HeartbeatStore.dayKey(millis);
    }
}
