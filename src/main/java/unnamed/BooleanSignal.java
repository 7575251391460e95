package unnamed;

/**
 * The state of a job with no handlers yet: new (false) or active (true); Pairs keeps one of each.
 * It is an EmptyState, which gives its answers.
 */
public final class BooleanSignal implements State {
    public final EmptyState empty;

    public BooleanSignal(boolean isActive) {
        this.empty = new EmptyState(isActive);
    }

    @Override
    public final boolean isActive() {
        return this.empty.isActive();
    }

    @Override
    public final HandlerList getResult() {
        return this.empty.getResult();
    }

    @Override
    public final String toString() {
        return this.empty.toString();
    }
}
