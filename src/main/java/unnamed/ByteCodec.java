package unnamed;

import java.nio.ByteBuffer;

/**
 * Turns a message into bytes and back (the Flutter MessageCodec). A buffer made by
 * encodeMessage ends at its position.
 */
public interface ByteCodec {
    ByteBuffer encodeMessage(Object message);

    Object decodeMessage(ByteBuffer message);
}
