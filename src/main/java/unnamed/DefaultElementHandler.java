package unnamed;

/**
 * The text (kind 25) and end-element (kind 26) callbacks of a parse that only needs element
 * starts: both take their argument and do nothing with it.
 */
public final class DefaultElementHandler implements FrameHandler {
    public final int kind;

    public DefaultElementHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object handle(Object value) {
        return Unit.INSTANCE;
    }
}
