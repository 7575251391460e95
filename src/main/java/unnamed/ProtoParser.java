package unnamed;

/**
 * Parser of one message type; schema is that type's default instance, which parsing starts from.
 */
public final class ProtoParser {
    public final ProtoMessage schema;

    public ProtoParser(ProtoMessage schema) {
        this.schema = schema;
    }
}
