package unnamed;

/** Measurement flag group whose flags RemoteFlag makes through factory. */
public final class RbAttributionFlags {
    public static final MeasurementConfig factory = MeasurementConfig.factory;
}
