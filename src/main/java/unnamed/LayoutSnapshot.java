package unnamed;

/** The window layout a WindowLayoutTracker hands to its listeners; equal when the layouts are. */
public final class LayoutSnapshot {
    public final WindowLayoutInfo2 layout;

    public LayoutSnapshot(WindowLayoutInfo2 layout) {
        this.layout = layout;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof LayoutSnapshot && this.layout.equals(((LayoutSnapshot) other).layout);
    }

    @Override
    public final int hashCode() {
        return this.layout.hashCode();
    }

    @Override
    public final String toString() {
        return this.layout.toString();
    }
}
