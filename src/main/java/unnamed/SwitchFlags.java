package unnamed;

/** Measurement flag group holding RemoteFlag.SWITCH_FLAG's flag (off unless configured). */
public final class SwitchFlags {
    public static final ConfigFlag enabled = MeasurementConfig.factory.booleanFlag(0, "measurement.switch_flag", false);
}
