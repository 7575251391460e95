package unnamed;

/**
 * Builder of RecordingSettings; see ex.
 */
public final class RecordingSettingsBuilder extends MessageBuilder {

    public RecordingSettingsBuilder(RecordingSettings defaultInstance) {
        super(defaultInstance);
    }
}
