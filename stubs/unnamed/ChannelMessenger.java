// Stand-in for the Flutter engine's platform message messenger: routes channel messages in-process between this side and the Dart side.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes raw channel messages by channel name. send (this side toward Dart) reaches the Dart
 * side's handler for the channel, which a host playing Dart registers with setDartHandler;
 * sendFromDart (a message as Dart sends it) reaches the handler set here with setMessageHandler,
 * on the main thread. A message on a channel with no handler on the receiving side gets a null
 * reply. As the engine does, a message or reply carries the bytes before its buffer's position,
 * and the receiver gets them in a new buffer that starts at position 0.
 */
public final class ChannelMessenger implements vk {
    public final ConcurrentHashMap<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();

    /**
     * Delivers the message to the Dart side's handler for the channel on the calling thread.
     */
    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        deliver(this.dartHandlers.get(channel), message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            this.handlers.remove(channel);
        } else {
            this.handlers.put(channel, handler);
        }
    }

    /**
     * Registers the Dart side's handler for a channel (null removes it): it gets what this side
     * sends there and answers through its reply.
     */
    public void setDartHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            this.dartHandlers.remove(channel);
        } else {
            this.dartHandlers.put(channel, handler);
        }
    }

    /**
     * Sends a message as Dart does: it reaches the handler set for the channel on the main thread,
     * inline when called there and posted otherwise. callback, when given, gets the reply on the
     * thread that answers.
     */
    public void sendFromDart(String channel, ByteBuffer message, BinaryReply callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(this.handlers.get(channel), message, callback);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> deliver(this.handlers.get(channel), message, callback));
        }
    }

    private static void deliver(BinaryMessageHandler handler, ByteBuffer message, BinaryReply callback) {
        if (handler == null) {
            if (callback != null) {
                callback.reply(null);
            }
            return;
        }
        handler.c(transfer(message), reply -> {
            if (callback != null) {
                callback.reply(transfer(reply));
            }
        });
    }

    /**
     * The bytes before the buffer's position, copied into a new direct buffer at position 0.
     */
    public static ByteBuffer transfer(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        ByteBuffer sent = buffer.duplicate();
        sent.flip();
        ByteBuffer copy = ByteBuffer.allocateDirect(sent.remaining());
        copy.put(sent);
        copy.flip();
        return copy;
    }
}
