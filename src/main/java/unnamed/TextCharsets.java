package unnamed;

import java.nio.charset.Charset;

/** Name some callers use for Charsets; DEFAULT, encoding and signingEncoding are UTF-8 too. */
public final class TextCharsets extends Charsets {
    public static final Charset DEFAULT = UTF_8;
    public static final Charset encoding = UTF_8;
    public static final Charset signingEncoding = UTF_8;

    private TextCharsets() {
    }
}
