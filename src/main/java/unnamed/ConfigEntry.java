package unnamed;

/**
 * One sampled value in the persisted config, kept under three keys named after it: when the
 * sampling period started (":start"), how many candidates it has seen (":count") and the value
 * kept (":value").
 */
public final class ConfigEntry {
    public final PersistedConfig owner;
    public final String startKey;
    public final String countKey;
    public final String valueKey;

    public ConfigEntry(PersistedConfig owner, String name) {
        this.owner = owner;
        this.startKey = name + ":start";
        this.countKey = name + ":count";
        this.valueKey = name + ":value";
    }

    /** Starts a new period now, with no value and a count of 0. */
    public void reset() {
        this.owner.getPreferences().edit().remove(this.countKey).remove(this.valueKey).putLong(this.startKey, System.currentTimeMillis()).apply();
    }
}
