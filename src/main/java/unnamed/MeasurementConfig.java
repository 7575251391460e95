package unnamed;

/**
 * Factory of the measurement flag groups' flags. Their values would come from the device's flag
 * service, which is not part of this build, so every flag reads its default. slot is the flag's
 * place in its group; reading needs only the name and the default.
 */
public final class MeasurementConfig {
    public static final MeasurementConfig factory = new MeasurementConfig();

    public ConfigFlag booleanFlag(int slot, String name, boolean defaultValue) {
        return new ConfigFlag(name, defaultValue, null);
    }

    public ConfigFlag stringFlag(int slot, String name, String defaultValue) {
        return new ConfigFlag(name, defaultValue, null);
    }

    public ConfigFlag longFlag(long defaultValue, String name, int slot) {
        return new ConfigFlag(name, defaultValue, null);
    }
}
