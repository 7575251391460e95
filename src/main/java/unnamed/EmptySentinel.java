package unnamed;

/**
 * Marker object that stands for "no value"; kind tells markers apart.
 */
public final class EmptySentinel {
    public final int kind;

    public EmptySentinel(int kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "EmptySentinel(" + this.kind + ")";
    }
}
