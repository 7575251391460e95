package unnamed;

/**
 * Source a WrappedBaseHolder is built from.
 */
public interface HolderSource {
}
