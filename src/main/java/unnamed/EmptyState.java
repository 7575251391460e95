/*
 * State with no result: getResult returns null, isActive is fixed at construction, and toString
 * gives "Empty{Active}" or "Empty{New}".
 */
package unnamed;

public final class EmptyState implements State {
    public final boolean isActive;

    public EmptyState(boolean z) {
        this.isActive = z;
    }

    @Override
    public final boolean isActive() {
        return this.isActive;
    }

    @Override
    public final HandlerList getResult() {
        return null;
    }

    @Override
    public final String toString() {
        return "Empty{" + (this.isActive ? "Active" : "New") + '}';
    }
}
