package unnamed;

import java.io.IOException;

/**
 * Thrown when an encoder runs out of space; the text names position, limit and length.
 */
public final class MessageException extends IOException {

    public MessageException(String message) {
        super(message);
    }
}
