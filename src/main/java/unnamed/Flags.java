package unnamed;

/** Upload timing flags of the measurement runtime (values in milliseconds). */
public final class Flags {
    private Flags() {
    }

    /** Minimum latency of the background upload job. */
    public static final ConfigFlag delayDefault = new ConfigFlag("measurement.upload.job_delay_ms", 300000L, null);
    /** Delay between uploads, handed to the upload scheduler. */
    public static final ConfigFlag uploadFlag = new ConfigFlag("measurement.upload.interval_ms", 3600000L, null);
}
