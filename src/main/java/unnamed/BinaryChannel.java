package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * A named channel on a messenger. Kind 10 is a method channel (the Flutter MethodChannel): codec
 * is a BinaryCodec, invokeMethod (also named send) calls Dart, and setCallHandler answers Dart's
 * calls. Kind 3 is a message channel (the Flutter BasicMessageChannel): codec is a ByteCodec and
 * send(message) sends one message to Dart.
 */
public class BinaryChannel implements NativeChannel, LiveVoiceCallProxy {
    public final vk messenger;
    public final String name;
    public final Object codec;
    public final int kind;

    public BinaryChannel(vk messenger, String name, Object codec, int kind) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.kind = kind;
    }

    /**
     * Calls method on the Dart side. callback, when given, gets the decoded answer: success with
     * the value, error with the code, message and details of an error envelope, or
     * notImplemented when nobody on the Dart side handles the channel or the method.
     */
    @Override
    public final void invokeMethod(String method, Object arguments, MethodResult callback) {
        BinaryCodec methodCodec = (BinaryCodec) this.codec;
        ByteBuffer message = methodCodec.encodeMethodCall(new MethodCall(method, 22, arguments));
        this.messenger.send(this.name, message, callback == null ? null : reply -> answer(methodCodec, reply, callback));
    }

    public final void send(String method, Object arguments, MethodResult callback) {
        invokeMethod(method, arguments, callback);
    }

    /** Sends a "voiceCaptureEvent" call to the Dart side without waiting for its answer. */
    public final void sendVoiceCaptureEvent(java.util.Map event) {
        invokeMethod("voiceCaptureEvent", event, null);
    }

    /**
     * Message channel: sends message to the Dart side without waiting for a reply.
     */
    public final void send(Object message) {
        this.messenger.send(this.name, ((ByteCodec) this.codec).encodeMessage(message), null);
    }

    /**
     * Lets handler answer the calls Dart makes on this channel; null removes the handler. A call
     * that cannot be decoded, or whose handler throws before answering, is answered with an error
     * whose code is "error".
     */
    public final void setCallHandler(CallHandler handler) {
        BinaryCodec methodCodec = (BinaryCodec) this.codec;
        this.messenger.setMessageHandler(this.name, handler == null ? null : (message, reply) -> {
            ChannelReplyResult result = new ChannelReplyResult(methodCodec, reply);
            try {
                handler.onMethodCall(methodCodec.decodeMethodCall(message), result);
            } catch (RuntimeException e) {
                Log.e("MethodChannel#" + this.name, "Failed to handle method call", e);
                if (!result.done.get()) {
                    result.error("error", e.getMessage(), e);
                }
            }
        });
    }

    private static void answer(BinaryCodec methodCodec, ByteBuffer reply, MethodResult callback) {
        if (reply == null) {
            callback.notImplemented();
            return;
        }
        Object value;
        try {
            value = methodCodec.decodeEnvelope(reply);
        } catch (ErrorEnvelopeException e) {
            callback.error(e.code, e.getMessage(), e.details);
            return;
        }
        callback.success(value);
    }
}
