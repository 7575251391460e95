package unnamed;

/**
 * The key an element reports from getKey; the same thing as Key.
 */
public interface ContextKey extends Key {
}
