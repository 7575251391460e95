package unnamed;

/**
 * A set whose hash is the sum of its elements' hashes (AppHelpers.hashCodeOfIterable); only
 * iterated by callers.
 */
public interface ElementSet extends Iterable {
}
