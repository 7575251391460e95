package unnamed;

/**
 * The object a ForwardingBase passes its calls to.
 */
public interface ForwardingTarget {
}
