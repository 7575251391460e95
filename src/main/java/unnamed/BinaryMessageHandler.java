package unnamed;

import java.nio.ByteBuffer;

/**
 * Receives the raw messages sent to one channel (the Flutter BinaryMessageHandler) and answers
 * each through reply.
 */
public interface BinaryMessageHandler {
    void c(ByteBuffer message, BinaryReply reply);
}
