package unnamed;

/**
 * Message type that the proto file store parses; its helpers are ProtoMessage's.
 */
public abstract class ParsedMessage extends ProtoMessage {

    /**
     * Parses a message of the type of defaultInstance, which must itself be a ParsedMessage type.
     */
    public static ParsedMessage parseFrom(ProtoMessage defaultInstance, CodedInput input, ExtensionTable registry) throws InvalidMessageException {
        return (ParsedMessage) ProtoMessage.parsePartial(defaultInstance, input, registry);
    }

    public static boolean isInitialized(ProtoMessage message, boolean memoize) {
        return ProtoMessage.isInitialized(message, memoize);
    }
}
