/*
 * String codec for byte buffers that uses UTF-8 in both directions. A null input gives null both
 * ways. The ByteCodec methods only cast and delegate to decode and encode.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class Utf8StringCodec implements ByteCodec {
    public static final Charset UTF8 = Charset.forName("UTF8");
    public static final Utf8StringCodec INSTANCE = new Utf8StringCodec();

    @Override
    public final ByteBuffer encodeMessage(Object message) {
        return Utf8StringCodec.encode((String) message);
    }

    @Override
    public final Object decodeMessage(ByteBuffer buffer) {
        return Utf8StringCodec.decode(buffer);
    }

    public static String decode(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        int length = buffer.remaining();
        byte[] bytes;
        int offset;
        // An array-backed buffer is decoded in place, starting at its array offset, and its
        // position does not move. Any other buffer is copied out, which advances its position to
        // the limit.
        if (buffer.hasArray()) {
            bytes = buffer.array();
            offset = buffer.arrayOffset();
        } else {
            bytes = new byte[length];
            buffer.get(bytes);
            offset = 0;
        }
        return new String(bytes, offset, length, UTF8);
    }

    public static ByteBuffer encode(String text) {
        if (text == null) {
            return null;
        }
        byte[] bytes = text.getBytes(UTF8);
        // The buffer is direct and exactly sized. For example, "hé" takes 3 bytes. It is returned
        // with its position at the end of the written bytes, not flipped.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        return buffer;
    }
}
