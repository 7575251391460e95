package unnamed;

/**
 * Type of a value that ResumableContinuation2 keeps in spilledState across a suspension.
 */
public interface SpilledState {
}
