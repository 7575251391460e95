package unnamed;

/**
 * Settings message of RecordingSettings. Its field layout is not part of this program, so every field it
 * carries is kept as an unknown field and written back unchanged.
 */
public final class SettingsMessage extends ParsedMessage {
    private static final SettingsMessage DEFAULT_INSTANCE;

    static {
        SettingsMessage instance = new SettingsMessage();
        DEFAULT_INSTANCE = instance;
        ProtoMessage.registerDefault(SettingsMessage.class, instance);
    }

    public static SettingsMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(int method) {
        switch (method) {
            case 4:
                return new SettingsMessage();
            case 5:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 6:
                return DEFAULT_INSTANCE;
            case 7:
                return ProtoMessage.parserFor(SettingsMessage.class);
            default:
                return null;
        }
    }
}
