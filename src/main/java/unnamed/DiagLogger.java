package unnamed;

/** The runtime's logger under the name its components use (all behaviour is in {@link LogConfig}). */
public final class DiagLogger extends LogConfig {
    public DiagLogger(AppMeasurementRuntime container) {
        super(container);
    }
}
