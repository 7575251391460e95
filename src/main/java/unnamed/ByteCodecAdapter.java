package unnamed;

import java.nio.ByteBuffer;

/**
 * ByteCodec under another name: b encodes and f decodes.
 */
public interface ByteCodecAdapter extends ByteCodec {
    ByteBuffer b(Object message);

    Object f(ByteBuffer message);

    @Override
    default ByteBuffer encodeMessage(Object message) {
        return b(message);
    }

    @Override
    default Object decodeMessage(ByteBuffer message) {
        return f(message);
    }
}
