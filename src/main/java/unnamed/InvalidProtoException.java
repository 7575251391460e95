package unnamed;

/**
 * The name the preference serializer catches parse failures under; see ProtoParseException.
 */
public class InvalidProtoException extends ProtoParseException {

    public InvalidProtoException(String message) {
        super(message);
    }
}
