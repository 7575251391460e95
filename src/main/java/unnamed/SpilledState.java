package unnamed;

/**
 * Type of a value that RunnerContinuation keeps in spilledState across a suspension.
 */
public interface SpilledState {
}
