package unnamed;

/** Boolean measurement flags read through {@link ConfigSource#isEnabled(String, ConfigFlag)}. */
public final class ConfigFlags {
    private ConfigFlags() {
    }

    /** Screen views take their extra parameters from the tracker's bundle context. */
    public static final ConfigFlag SCREEN_VIEW_FLAG = new ConfigFlag("measurement.screen_view.bundle_context", Boolean.TRUE, null);
    /** Sessions are kept by the measurement service rather than by this client. */
    public static final ConfigFlag SERVICE_SESSIONS = new ConfigFlag("measurement.session.service_side", Boolean.FALSE, null);
}
