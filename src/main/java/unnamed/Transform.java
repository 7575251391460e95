package unnamed;

/**
 * One-argument function chosen by kind. Kind 27 formats a digest byte as two lowercase hex digits
 * (MappingFunction variant 1).
 */
public final class Transform implements FrameHandler {
    public final int kind;

    public Transform(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        return new MappingFunction(1).invoke(value);
    }
}
