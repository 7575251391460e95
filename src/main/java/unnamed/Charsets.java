package unnamed;

import java.nio.charset.Charset;

/**
 * Character sets (Kotlin Charsets). Every name here is UTF-8: the text, signature and document
 * names are the ones some callers use for it.
 */
public class Charsets {
    public static final Charset UTF_8 = kotlin.text.Charsets.UTF_8;
    public static final Charset UTF8 = UTF_8;
    public static final Charset SIGNATURE_TEXT = UTF_8;
    public static final Charset DOCUMENT_TEXT = UTF_8;

    protected Charsets() {
    }
}
