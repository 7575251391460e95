package unnamed;

/**
 * A pending change of a fragment's view: the state it ends in, 0 removed, 1 visible, 2 gone,
 * 3 invisible.
 */
public class Operation {
    public final int finalState;
    public final ViewTask fragment;

    public Operation(int finalState, ViewTask fragment) {
        this.finalState = finalState;
        this.fragment = fragment;
    }
}
