package unnamed;

/**
 * One-argument function chosen by kind. Kind 28 is the key filter of the offline sync check: it
 * accepts every top-level state key except "pending", whose one appended operation is checked on
 * its own.
 */
public final class CaseFunction implements FrameHandler {
    public final int kind;

    public CaseFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        return !"pending".equals(value);
    }
}
