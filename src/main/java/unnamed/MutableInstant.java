package unnamed;

/**
 * Type of a value that OwnerContinuation keeps in flowState across a suspension.
 */
public interface MutableInstant {
}
