package unnamed;

import java.io.IOException;

/**
 * Thrown when protocol message bytes cannot be parsed. The runtime throws the subclass
 * InvalidMessageException, so every catch of this type or of InvalidProtoException sees it.
 */
public class ProtoParseException extends IOException {

    public ProtoParseException(String message) {
        super(message);
    }
}
