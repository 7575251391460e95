package unnamed;

/** Measurement flag group holding RemoteFlag.TOGGLE_FLAG's flag (off unless configured). */
public final class ToggleFlags {
    public static final ConfigFlag enabled = MeasurementConfig.factory.booleanFlag(0, "measurement.toggle_flag", false);
}
