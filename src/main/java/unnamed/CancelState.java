package unnamed;

/** The state a future keeps once cancelled: whether the cancel asked to interrupt a running task. */
public final class CancelState {
    public final boolean mayInterrupt;

    public CancelState(boolean mayInterrupt) {
        this.mayInterrupt = mayInterrupt;
    }
}
