package unnamed;

/**
 * Told that a task was cancelled.
 */
public interface Cancelable {
    void cancel();
}
