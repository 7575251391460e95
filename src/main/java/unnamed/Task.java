package unnamed;

/**
 * Work that takes no argument and returns a value (Kotlin Function0); the same thing as Action
 * and CancelCheck.
 * Callers also start it as execute or check, which pass on to run.
 */
public interface Task extends Action {

    default Object execute() {
        return run();
    }

    default Object check() {
        return run();
    }
}
