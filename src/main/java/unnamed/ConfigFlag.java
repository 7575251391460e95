package unnamed;

/**
 * A named measurement flag. Its value is the override passed to get, else what its source gives,
 * else its default.
 */
public final class ConfigFlag {
    public final String name;
    public final Object defaultValue;
    public final ValueSource source;

    public ConfigFlag(String name, Object defaultValue, ValueSource source) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.source = source;
    }

    public Object get(Object override) {
        if (override != null) {
            return override;
        }
        if (this.source != null) {
            Object value = this.source.getValue();
            if (value != null) {
                return value;
            }
        }
        return this.defaultValue;
    }

    public Object get() {
        return get(null);
    }

    /** The name, as storage matches flags by it (Storage.isFlagEnabled). */
    @Override
    public String toString() {
        return this.name;
    }
}
