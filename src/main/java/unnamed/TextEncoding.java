package unnamed;

/** Name some callers use for Charsets (UTF_8). */
public final class TextEncoding extends Charsets {

    private TextEncoding() {
    }
}
