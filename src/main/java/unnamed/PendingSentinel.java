package unnamed;

/**
 * A sentinel value of the given kind, compared by identity.
 */
public final class PendingSentinel {
    public final int kind;

    public PendingSentinel(int kind) {
        this.kind = kind;
    }

    @Override
    public final String toString() {
        return "PendingSentinel(" + this.kind + ')';
    }
}
