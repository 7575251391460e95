package unnamed;

/**
 * A marker interface: it declares nothing, and implementing it changes no behaviour.
 */
public interface Marker {
}
