package unnamed;

/**
 * joinToString transforms of ContactsHelper's queries: every kind turns each id into a "?"
 * placeholder, and the ids are bound as selection arguments in the same order.
 */
public final class JoinTransforms implements FrameHandler {
    public final int kind;

    public JoinTransforms(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object transform(Object id) {
        return "?";
    }
}
