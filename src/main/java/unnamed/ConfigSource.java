package unnamed;

/**
 * Reads measurement flags for an app id. No per-app configuration reaches this device, so each
 * flag gives its own value (ConfigFlag.get) whatever the app id.
 */
public class ConfigSource {
    /** Short upload delay; on for a package when storage lists its name under the package (Storage.isFlagEnabled). */
    public final ConfigFlag packageFlags = new ConfigFlag("measurement.upload.short_delay", Boolean.FALSE, null);

    /** Whether sessions are kept by the measurement service (ConfigFlags.SERVICE_SESSIONS). */
    public boolean isEnabled() {
        return isEnabled(null, ConfigFlags.SERVICE_SESSIONS);
    }

    public boolean isEnabled(String appId, ConfigFlag flag) {
        return (Boolean) flag.get(null);
    }

    public long resolveLong(String appId, ConfigFlag flag) {
        return ((Number) flag.get(null)).longValue();
    }
}
