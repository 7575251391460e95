package unnamed;

/**
 * Callbacks of the slide and document text parse. Kind 0 gets text and appends it while the
 * reading flag (set at a "t" start) is on. Kind 1 gets element ends: "t" stops reading, and the
 * end of a paragraph ("p") or a line break ("br") adds a newline.
 */
public final class ParagraphTextHandler implements FrameHandler {
    public final BooleanBox reading;
    public final StringBuilder text;
    public final int kind;

    public ParagraphTextHandler(BooleanBox reading, StringBuilder text, int kind) {
        this.reading = reading;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final Object handle(Object value) {
        String string = (String) value;
        switch (kind) {
            case 0:
                if (reading.value) {
                    text.append(string);
                }
                break;
            default:
                if (string.equals("t")) {
                    reading.value = false;
                } else if (string.equals("p") || string.equals("br")) {
                    text.append('\n');
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
