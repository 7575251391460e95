package unnamed;

/**
 * Builder of RecordingSettings; see ex.
 */
public final class RecordingSettingsBuilder extends ex {

    public RecordingSettingsBuilder(RecordingSettings defaultInstance) {
        super(defaultInstance);
    }
}
