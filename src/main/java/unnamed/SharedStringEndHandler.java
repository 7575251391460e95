package unnamed;

/**
 * Text callback of the xlsx shared-strings parse (kind 0): text inside a "t" element is appended
 * to the current string while the reading flag is set.
 */
public final class SharedStringEndHandler implements FrameHandler {
    public final BooleanHolder reading;
    public final int kind;
    public final ObjectHolder current;

    public SharedStringEndHandler(BooleanHolder reading, int kind, ObjectHolder current) {
        this.reading = reading;
        this.kind = kind;
        this.current = current;
    }

    @Override
    public final Object handle(Object value) {
        if (reading.value) {
            ((StringBuilder) current.value).append((String) value);
        }
        return Unit.INSTANCE;
    }
}
