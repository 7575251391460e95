package unnamed;

/**
 * Type of a value that ContinuationState keeps in savedFifth across a suspension.
 */
public interface Checkpoint {
}
