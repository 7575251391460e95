package unnamed;

import java.nio.ByteBuffer;

/**
 * Utf8StringCodec under an obfuscated name: c encodes, a decodes, f is the instance.
 */
public final class ci0 {
    public static final ci0 f = new ci0();

    private ci0() {
    }

    public static ByteBuffer c(String text) {
        return Utf8StringCodec.encode(text);
    }

    public static String a(ByteBuffer buffer) {
        return Utf8StringCodec.decode(buffer);
    }
}
