package unnamed;

/**
 * Type of a value that ContinuationState keeps in savedFourth across a suspension.
 */
public interface Snapshot {
}
