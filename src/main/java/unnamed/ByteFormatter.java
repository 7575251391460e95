package unnamed;

/**
 * DispatchFunction's one-argument functions under another name (kind 9 writes a byte as two
 * lowercase hex digits).
 */
public final class ByteFormatter implements FrameHandler {
    public final DispatchFunction function;

    public ByteFormatter(int kind) {
        this.function = new DispatchFunction(kind);
    }

    @Override
    public final Object transform(Object input) {
        return this.function.transform(input);
    }
}
