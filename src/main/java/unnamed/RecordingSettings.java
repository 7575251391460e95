/*
 * Protocol-buffer-style message holding recording flags, a label, a duration, a payload, two
 * message lists and an integer list. One default instance is created in the static block and
 * registered with ProtoMessage. It backs parsing, builders and the schema that dynamicMethod
 * returns. Presence of optional fields is tracked as bits in bitField.
 */
package unnamed;

import java.io.FileInputStream;

public final class RecordingSettings extends ProtoMessage {
    private ClientFlags policy;
    private SettingsMessage settings;
    private Secret payload = Secret.EMPTY;
    /**
     * Presence bits: 1 for payload, 8 for duration and 16 for settings.
     */
    private int bitField;
    private String label = "";
    private boolean enabled;
    private boolean active;
    private boolean encrypted;
    private boolean verified;
    private long durationMillis;
    private ProtoList firstList = ArrayProtoList.EMPTY;
    private ProtoList secondList = ArrayProtoList.EMPTY;
    private IntProtoList valueList = IntArrayProtoList.EMPTY;
    private static final ListConverter messageInfo;
    private static final RecordingSettings DEFAULT_INSTANCE;

    static {
        TaggedConverter converter = new TaggedConverter(22);
        messageInfo = converter;
        RecordingSettings instance = new RecordingSettings();
        DEFAULT_INSTANCE = instance;
        ProtoMessage.registerDefault(RecordingSettings.class, instance);
    }

    public static RecordingSettings parseFrom(FileInputStream stream, ParseRegistry registry) throws ProtoParseException {
        // Parses a new message based on the default instance, and checkInitialized runs on it
        // before the cast.
        ProtoMessage message = ProtoMessage.parsePartial(DEFAULT_INSTANCE, CodedReader.fromStream(stream), registry);
        ProtoMessage.checkInitialized(message);
        return (RecordingSettings) message;
    }

    public static RecordingSettingsBuilder newBuilder() {
        // The builder comes from the default instance, so it starts with every field at its
        // default.
        return (RecordingSettingsBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static RecordingSettings getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final boolean hasSettings() {
        return (bitField & 16) != 0;
    }

    public final SettingsMessage getSettings() {
        SettingsMessage current = this.settings;
        SettingsMessage result = current;
        // An unset settings field reads as SettingsMessage's default instance, never null;
        // hasSettings tells the two cases apart by bit 16.
        if (current == null) {
            result = SettingsMessage.getDefaultInstance();
        }

        return result;
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean isEncrypted() {
        return encrypted;
    }

    public final ClientFlags getPolicy() {
        ClientFlags current = this.policy;
        ClientFlags result = current;
        // Same fallback for policy, which has no presence check in this class.
        if (current == null) {
            result = ClientFlags.getDefaultInstance();
        }

        return result;
    }

    public final boolean isVerified() {
        return verified;
    }

    public final void setDurationMillis(long durationMillis) {
        // Setting the duration, even to 0, marks bit 8 as present.
        bitField |= 8;
        this.durationMillis = durationMillis;
    }

    @Override
    public final Object dynamicMethod(int method) {
        Object[] objects;
        RecordingSettings instance;
        // Codes are shifted by one: 3 returns the schema info, 4 a new empty message, 5 a builder,
        // 6 the default instance and 7 the parser; any other code yields null.
        switch (method - 1) {
            case 2:
                objects = new Object[]{"", "", "", "", "", "", "", "", ValueVerifier.INSTANCE, "", "", "", "", ""};
                instance = DEFAULT_INSTANCE;
                return new MessageSchemaInfo(instance, "", objects);
            case 3:
                return new RecordingSettings();
            case 4:
                return new RecordingSettingsBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                return ProtoMessage.parserFor(RecordingSettings.class);
            default:
                return null;
        }
    }

    public final boolean hasPayload() {
        return (bitField & 1) != 0;
    }

    public final Secret getPayload() {
        return payload;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final String getLabel() {
        return label;
    }

    public final long getDurationMillis() {
        return durationMillis;
    }

    public final ProtoList getFirstList() {
        return firstList;
    }

    public final ProtoList getSecondList() {
        return secondList;
    }

    public final ConvertedList getValueList() {
        // Each call wraps valueList in a new ConvertedList with the shared converter.
        return new ConvertedList(valueList, messageInfo);
    }
}
