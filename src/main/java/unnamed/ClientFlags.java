package unnamed;

/**
 * Client policy message of RecordingSettings. Its field layout is not part of this program, so every field it
 * carries is kept as an unknown field and written back unchanged.
 */
public final class ClientFlags extends ParsedMessage {
    private static final ClientFlags DEFAULT_INSTANCE;

    static {
        ClientFlags instance = new ClientFlags();
        DEFAULT_INSTANCE = instance;
        ProtoMessage.registerDefault(ClientFlags.class, instance);
    }

    public static ClientFlags getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(int method) {
        switch (method) {
            case 4:
                return new ClientFlags();
            case 5:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 6:
                return DEFAULT_INSTANCE;
            case 7:
                return ProtoMessage.parserFor(ClientFlags.class);
            default:
                return null;
        }
    }
}
