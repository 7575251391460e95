/*
 * Passes each BinaryCodec call on unchanged to MessageCodec.INSTANCE and returns its result, so a
 * channel holding this codec encodes and decodes exactly as MessageCodec does; it keeps no state
 * of its own.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * The standard method codec under another name: every method is MessageCodec's.
 */
public final class MethodCallCodec implements BinaryCodec {
    public static final MethodCallCodec INSTANCE = new MethodCallCodec();

    /**
     * Private, so INSTANCE is the only instance; it holds no fields, so one instance can serve any
     * number of channels.
     */
    private MethodCallCodec() {
    }

    @Override
    public ByteBuffer encodeMethodCall(MethodCall call) {
        return MessageCodec.INSTANCE.encodeMethodCall(call);
    }

    @Override
    public MethodCall decodeMethodCall(ByteBuffer message) {
        return MessageCodec.INSTANCE.decodeMethodCall(message);
    }

    @Override
    public ByteBuffer encodeValue(Object result) {
        return MessageCodec.INSTANCE.encodeValue(result);
    }

    @Override
    public ByteBuffer encodeError(String code, String message) {
        return MessageCodec.INSTANCE.encodeError(code, message);
    }

    @Override
    public ByteBuffer encodeErrorWithDetails(String code, String message, Object details) {
        // The error form that also carries details; encodeError is the same answer without them.
        return MessageCodec.INSTANCE.encodeErrorWithDetails(code, message, details);
    }

    @Override
    public Object decodeEnvelope(ByteBuffer envelope) {
        return MessageCodec.INSTANCE.decodeEnvelope(envelope);
    }
}
