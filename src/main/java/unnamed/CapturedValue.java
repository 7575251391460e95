package unnamed;

/**
 * A function of no argument that returns the value it captured, e.g. the seed of a
 * GeneratedSequence. kind is the merged-lambda number callers pass; every kind returns the value.
 */
public final class CapturedValue implements Action {
    public final int kind;
    public final Object value;

    public CapturedValue(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        return value;
    }
}
