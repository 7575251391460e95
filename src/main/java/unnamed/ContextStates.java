package unnamed;

/**
 * Thread state of a context while a continuation runs in it (ThreadContext). enter sets the
 * values that the context's elements keep on the running thread and returns what restore needs
 * to put the old ones back; no element of this machinery keeps such a value, so enter returns
 * EMPTY and restore has nothing to undo.
 */
public final class ContextStates {
    public static final StateMarker EMPTY = new StateMarker(1, "NO_THREAD_ELEMENTS");

    private ContextStates() {
    }

    public static Object enter(JobOwner context, Object countOrElement) {
        return EMPTY;
    }

    public static void restore(JobOwner context, Object oldState) {
        if (oldState != EMPTY) {
            throw new IllegalStateException("Unexpected thread state " + oldState + " for " + context);
        }
    }
}
