package unnamed;

/** Measurement flag group whose flags RemoteFlag makes through factory. */
public final class NumericFlags {
    public static final MeasurementConfig factory = MeasurementConfig.factory;
}
