package unnamed;

/**
 * The parse failure the protobuf runtime throws: malformed, truncated or uninitialized input.
 */
public class InvalidMessageException extends InvalidProtoException {

    public InvalidMessageException(String message) {
        super(message);
    }
}
