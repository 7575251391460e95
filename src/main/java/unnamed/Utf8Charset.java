package unnamed;

import java.nio.charset.Charset;

/** The UTF-8 charset under another name. */
public final class Utf8Charset {
    public static final Charset a = Charsets.UTF_8;
}
