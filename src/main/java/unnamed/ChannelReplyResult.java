package unnamed;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A method call's answer, in two kinds. Kind 0 takes Dart's answer to a call this side made:
 * the callback gets true for success, whatever its value, and false for an error or
 * notImplemented, once per done flag. Kind 1 answers a call Dart made: the answer is
 * encoded with the channel's codec and sent back through the reply, and only the first answer
 * counts; a second one throws IllegalStateException.
 */
public class ChannelReplyResult implements MethodCallResult {
    public final int kind;
    public final AtomicBoolean done;
    public final FrameHandler callback;
    public final BinaryCodec codec;
    public final BinaryReply reply;

    public ChannelReplyResult(AtomicBoolean done, FrameHandler callback) {
        this.kind = 0;
        this.done = done;
        this.callback = callback;
        this.codec = null;
        this.reply = null;
    }

    public ChannelReplyResult(BinaryCodec codec, BinaryReply reply) {
        this.kind = 1;
        this.done = new AtomicBoolean(false);
        this.callback = null;
        this.codec = codec;
        this.reply = reply;
    }

    @Override
    public void success(Object result) {
        switch (this.kind) {
            case 0:
                AssistantRuntime.completeOnce(this.done, this.callback, true);
                return;
            default:
                send(this.codec.encodeValue(result));
                return;
        }
    }

    @Override
    public void error(String code, String message, Object details) {
        switch (this.kind) {
            case 0:
                AssistantRuntime.completeOnce(this.done, this.callback, false);
                return;
            default:
                send(this.codec.encodeErrorWithDetails(code, message, details));
                return;
        }
    }

    /**
     * Kind 1 sends an empty reply, which the caller reads as a method nobody implements.
     */
    @Override
    public void notImplemented() {
        switch (this.kind) {
            case 0:
                AssistantRuntime.completeOnce(this.done, this.callback, false);
                return;
            default:
                send(null);
                return;
        }
    }

    private void send(ByteBuffer answer) {
        if (!this.done.compareAndSet(false, true)) {
            throw new IllegalStateException("Reply already submitted");
        }
        this.reply.reply(answer);
    }
}
