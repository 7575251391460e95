package unnamed;

import java.nio.ByteBuffer;

/**
 * Takes the raw reply to a channel message (the Flutter BinaryReply). A null reply means that
 * nobody handled the message.
 */
public interface BinaryReply {
    void reply(ByteBuffer reply);
}
