package unnamed;

/**
 * A marker interface under an obfuscated name: it declares nothing, and implementing it changes
 * no behaviour.
 */
public interface EmptyMarker {
}
