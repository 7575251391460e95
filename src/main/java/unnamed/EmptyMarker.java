package unnamed;

/**
 * A marker interface under another name: it declares nothing, and implementing it changes
 * no behaviour.
 */
public interface EmptyMarker {
}
