package unnamed;

import java.nio.ByteBuffer;

/**
 * Utf8StringCodec under another name: c encodes, a decodes, f is the instance.
 */
public final class Utf8Codec {
    public static final Utf8Codec f = new Utf8Codec();

    private Utf8Codec() {
    }

    public static ByteBuffer c(String text) {
        return Utf8StringCodec.encode(text);
    }

    public static String a(ByteBuffer buffer) {
        return Utf8StringCodec.decode(buffer);
    }
}
