package unnamed;

import java.nio.charset.Charset;

/**
 * Name some callers use for Charsets; DEFAULT and TEXT are UTF-8 too.
 */
public final class Encodings extends Charsets {
    public static final Charset DEFAULT = UTF_8;
    public static final Charset TEXT = UTF_8;

    private Encodings() {
    }
}
