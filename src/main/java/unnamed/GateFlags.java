package unnamed;

/** Measurement flag group holding RemoteFlag.GATE_FLAG's flag (off unless configured). */
public final class GateFlags {
    public static final ConfigFlag enabled = MeasurementConfig.factory.booleanFlag(0, "measurement.gate_flag", false);
}
