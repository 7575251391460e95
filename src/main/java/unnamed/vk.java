package unnamed;

import java.nio.ByteBuffer;

/**
 * Carries raw messages by channel name (the Flutter BinaryMessenger). send delivers a message
 * to the other side's handler for that channel, and callback, when given, gets its reply;
 * setMessageHandler puts the handler for a channel on this side, and null removes it.
 */
public interface vk {
    void send(String channel, ByteBuffer message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);
}
